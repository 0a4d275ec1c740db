/*
 * Unlock screen for a user whose name and picture are already stored: onCreate shows the full name
 * and profile picture from the "SIYAACMYPREF" preferences, and the login button validates the
 * typed password before starting DoLoginInBackground. The task sends the stored username and the
 * password held in pass to WebCalls.do_login, then parses the reply with
 * Parsers.parseStatusStreamWithHash. On status "0001" it saves the returned hash and an active
 * session flag, opens PartiesListOverView and closes itself.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import opensource.classes.ImageLoader;

import gartaro.jsonobjects.StatusReturnObject;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class Login extends Activity {
	
	/**
	 * NewPost and PartiesListOverView use the same name, so all three screens read and write one
	 * preference store.
	 */
	private String PREFS_NAME = "SIYAACMYPREF";
	/**
	 * Set on the UI thread just before the task starts, and read by doInBackground.
	 */
	private String pass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_layout);
		SharedPreferences settings = getApplicationContext().
				getSharedPreferences(PREFS_NAME, 0);
		// Both values default to null when the keys have never been stored.
		String dplink = settings.getString("profileurl", null);
		String fullname = settings.getString("fullname", null);
		
		//set text
		TextView userfname = (TextView)findViewById(R.id.username);
		userfname.setText(fullname);
		
		//image loader
		ImageLoader imageLoader = new ImageLoader(Login.this);
		
		//set image
		ImageView thisimage = (ImageView)findViewById(R.id.dppic);
		imageLoader.DisplayImage(dplink, thisimage);
		
		final EditText password = (EditText)findViewById(R.id.password);
		Button submit = (Button)findViewById(R.id.login);
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (password.getText().toString() != null && !password.getText().toString().equals("")){
					// Passwords of 7 characters or fewer are rejected; e.g. "abcdefg" (7) shows
					// this toast, while "abcdefgh" (8) starts the login.
					if (password.getText().toString().length() <= 7){
						Toast.makeText(Login.this, "Password length too short",
		        				Toast.LENGTH_LONG).show();
					} else {
						//call do login in back
						pass = password.getText().toString();
						DoLoginInBackground dologininbk = new DoLoginInBackground();
						dologininbk.execute(Login.this);
					}
				} else {
					Toast.makeText(Login.this, "Enter a valid password",
	        				Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	//Asynctask for doing login
	protected class DoLoginInBackground extends
	AsyncTask<Context, Integer, String> {
		ProgressDialog pd;

		//The returning json objects
		StatusReturnObject statusobject;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(Login.this, "Please Wait",
					"Loading...", true, false);
		}

		@Override
		protected String doInBackground(final Context... params) {
			
			// The username comes from preferences, not from the screen, and is null if it was
			// never stored.
			SharedPreferences settings = getApplicationContext().
					getSharedPreferences(PREFS_NAME, 0);
			String username = settings.getString("username", null);
			//do the login
			InputStream statusstream = WebCalls.do_login(username,pass, Login.this);

			//Parse json to get Status
			statusobject = Parsers.parseStatusStreamWithHash(statusstream);
			
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			// statusobject stays null when parsing yields nothing, which leads to the generic
			// error toast.
			if (statusobject != null){
			
				if (statusobject.statuscode.equalsIgnoreCase("0001")){
					//Save the session
					SharedPreferences settings = getApplicationContext().
							getSharedPreferences(PREFS_NAME, 0);
					// commit writes synchronously, so the hash and session flag are stored before
					// PartiesListOverView starts.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("hash", statusobject.hash);
					editor.putString("session", "active");
					editor.commit();
					
					//move to main
					Intent myintent = new Intent(Login.this, PartiesListOverView.class);
					startActivity(myintent);
					// Finishing removes the login screen from the back stack, so Back does not
					// return to it.
					finish();
				} else if (statusobject.statuscode.equalsIgnoreCase("-0006")){
					Toast.makeText(Login.this, "Incorrect username or password",
	        				Toast.LENGTH_LONG).show();
				} 
			} else {
				Toast.makeText(Login.this, "Could not process request, please try again later.",
        				Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
