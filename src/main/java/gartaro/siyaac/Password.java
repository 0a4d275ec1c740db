/*
 * Collects and checks a new password, then registers the user on a background thread using profile
 * details already stored in the SIYAACMYPREF shared preferences. onCreate shows the saved full
 * name and profile picture and wires up the submit button. The click handler validates the two
 * fields, stores the accepted text in the pass field and starts DoRegisterInBackground, which
 * reads that field off the UI thread. On a success status, the returned hash and an active session
 * flag are written back to the same preferences, and the parties list screen replaces this one.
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

public class Password extends Activity {

	/**
	 * The same preference file name is used by PollResults and PollingStation, so the hash and
	 * session written here are what those screens read.
	 */
	private String PREFS_NAME = "SIYAACMYPREF";
	/**
	 * Set by the click handler just before the task starts and read in doInBackground; it is the
	 * only way the password reaches the task.
	 */
	private String pass;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_layout);
        
        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);

		String dplink= settings.getString("profileurl", null);
		String fullname = settings.getString("fullname", null);
		
		TextView userfname = (TextView)findViewById(R.id.username);
		userfname.setText(fullname);

		ImageLoader imageLoader = new ImageLoader(this);
		ImageView thisimage= (ImageView)findViewById(R.id.dppic);
		imageLoader.DisplayImage(dplink,thisimage);
	
        final EditText password = (EditText) findViewById(R.id.password);
        final EditText confirmpassword = (EditText) findViewById(R.id.confirmpassword);
        
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View arg0) {
                		
                		if(password.getText().toString()!=null && !password.getText().toString().equals(""))
                		{
                			// Anything of seven characters or fewer is rejected, so "abcdefg"
                			// fails and "abcdefgh" passes; the confirmation check only runs for
                			// passwords of at least eight characters.
                			if(password.getText().toString().length()<=7)
                			{
                				Toast.makeText(Password.this, "Password length too short", Toast.LENGTH_LONG).show();
                			}
                			else
                			{
                				if(password.getText().toString().equals(confirmpassword.getText().toString()))
                				{
                					pass = password.getText().toString();
                					DoRegisterInBackground doregisterinbk = new DoRegisterInBackground();
                					doregisterinbk.execute(Password.this);
                				}
                				else
                				{
                					Toast.makeText(Password.this, "Passwords dont match", Toast.LENGTH_LONG).show();
                				}
                			}
                		}
                		else
                		{
                			Toast.makeText(Password.this, "Enter a valid password", Toast.LENGTH_LONG).show();
                		}
                	}
                });
    }
	/**
	 * Performs the registration call; the dialog is shown indeterminate and non-cancelable, so the
	 * user cannot submit again while the request runs.
	 */
	protected class DoRegisterInBackground extends AsyncTask<Context, Integer, String>
	{
		ProgressDialog pd;
		StatusReturnObject statusobject;
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(Password.this, "Please Wait", "Loading...", true,
					false);
		}
			
		@Override
		protected String doInBackground(Context... arg0) {
			
			// Username, full name and gender come from preferences saved earlier, not from this
			// screen; any missing key arrives as null.
			SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);

			String username = settings.getString("username", null);
			String fullname = settings.getString("fullname", null);
			String gender = settings.getString("gender", null);
			
			InputStream statusstream = WebCalls.do_register(username,fullname,pass,gender,Password.this);
			// onPostExecute treats a null result here the same as a failure status.
			statusobject = Parsers.parseStatusStreamWithHash(statusstream);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			// Only status "0001" counts as success; any other code, or no answer, leaves the user on
			// this screen with a message.
			if(statusobject != null && statusobject.statuscode.equalsIgnoreCase("0001"))
			{
				SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
				// commit() writes synchronously, so the hash and session flag are stored before
				// the next screen starts and reads them.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("hash", statusobject.hash);
				editor.putString("session", "active");
				editor.commit();
				
				Intent myintent = new Intent(Password.this, PartiesListOverView.class);
				startActivity(myintent);
				// Finishing removes this screen from the back stack, so Back from the parties list
				// does not return to the password form.
				finish();
			}
			else
			{
				Toast.makeText(Password.this, "Could not process request, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
