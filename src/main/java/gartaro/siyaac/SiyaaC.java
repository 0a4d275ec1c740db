/*
 * Entry screen that sends a returning user straight to the party list, or signs them in through
 * Facebook and then decides where to go next. When offline, a dialog closes the activity on OK or
 * cancel. A completed Facebook sign-in fetches the profile, whose listener saves it to preferences
 * and starts a background task. That task checks the stored username with the server and uploads
 * the profile photo to S3. When it finishes, it routes to the Password or Login screen or clears
 * the preferences, depending on the returned status code.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.InputStream;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

import amazon.cloud.Constants;

import gartaro.jsonobjects.StatusReturnObject;
import gartaro.otherclass.MiscMethods;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class SiyaaC extends Activity {

	/**
	 * Built in onCreate and used by both the Facebook button and ResponseListener.
	 */
	SocialAuthAdapter adapter;
	/**
	 * Every preference read and write in this class goes through this one file name.
	 */
	private String PREFS_NAME = "SIYAACMYPREF";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siyaac_layout);
		// s3Client is set by its field initializer before onCreate runs, so the region set here
		// applies to the later upload.
		s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
		
		// Only the session check sits in the else branch, so the adapter and button listeners
		// below are still wired up while this dialog shows.
		if (MiscMethods.isOnline(SiyaaC.this)==false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(SiyaaC.this);
		     builder.setMessage("This Application requires an active data connection.")
		            .setTitle("No data connection!")
		            .setCancelable(true)
		            .setPositiveButton("Ok",
		            new DialogInterface.OnClickListener() 
		            {
		             public void onClick(DialogInterface dialog, int id) 
		             {
		            	 finish();
		             }
		            })
		            .setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							finish();
							
						}
					});
		     AlertDialog alert = builder.create();
		     alert.show();	
		}
		else
		{
			//conected
			
			
			SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	        String username = settings.getString("username", null);
	        String session = settings.getString("session", null);
	        
	        if (session!=null && username!=null && !(username.equalsIgnoreCase("")) && session.equals("active"))
	        {
	        	Intent myintent = new Intent(this,PartiesListOverView.class);
	    		startActivity(myintent);		
	    		// finish keeps back from returning here. The code below still runs, but it only
	    		// sets up this closing screen.
	    		finish();
	        }
			
		}
		

		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(Provider.FACEBOOK, R.drawable.facebook);
		
		ImageView fblogin = (ImageView) this.findViewById(R.id.fblogin);
		fblogin.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	adapter.authorize(SiyaaC.this, Provider.FACEBOOK); 
                	}             	
        });
		
		Button viewasguest = (Button) this.findViewById(R.id.viewasguest);
		viewasguest.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                	// Guests don't finish this activity, so pressing back from the list returns to
                	// the sign-in screen.
                	Intent myintent = new Intent(SiyaaC.this,PartiesListOverView.class);
            		startActivity(myintent);		
                	}             	
        });
		
		
		
	}

	
	
	

	private final class ProfileDataListener implements
			SocialAuthListener<Profile> {
		public void onExecute(String s, Profile results) {
			Profile profileMap = results;
			SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("username", profileMap.getEmail());
	        editor.putString("fullname", profileMap.getFullName());
	        editor.putString("gender", profileMap.getGender() );
	        editor.putString("profileurl",profileMap.getProfileImageURL());
	        // Each sign-in resets all four pid entries to "0".
	        editor.putString("pid1","0");
	        editor.putString("pid2","0");
	        editor.putString("pid3","0");
	        editor.putString("pid4","0");
	        // commit writes synchronously, so the background task sees the new username when it
	        // reads preferences.
	        editor.commit();
	        CheckAvailabilityInBackground checkavailability = new CheckAvailabilityInBackground();
	        checkavailability.execute(SiyaaC.this);
		}

		/**
		 * A profile failure stores nothing and runs no check; the user is told and stays here.
		 */
		public void onError(SocialAuthError e) {
			Toast.makeText(SiyaaC.this, "Could not process request, please try again later.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only onComplete moves forward. Back and cancel do nothing, and an error is only printed.
	 */
	private final class ResponseListener implements DialogListener {
		public void onComplete(Bundle values) {
			
			adapter.getUserProfileAsync(new ProfileDataListener());
		}

		public void onBack() {
		}

		public void onError(SocialAuthError error) {
			error.printStackTrace();
		}

		public void onCancel() {
		}
	}

	/**
	 * statusobject is set in doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the UI thread.
	 */
	protected class CheckAvailabilityInBackground extends
	AsyncTask<Context, Integer, String>{
	
		ProgressDialog pd;
		StatusReturnObject statusobject;

		@Override
		protected void onPreExecute() {
		// Indeterminate and not cancelable, so it blocks input until onPostExecute dismisses it.
		pd = ProgressDialog.show(SiyaaC.this, "Please Wait", "Loading...", true, false);
		}
		
		protected String doInBackground(Context... param) 
		{
		// The Context parameter is ignored; the username comes from the preferences the profile
		// listener committed.
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        String username = settings.getString("username", null);
		InputStream statusstream = WebCalls.checkAvailable(username, SiyaaC.this);
		statusobject = Parsers.parseStatusStream(statusstream);
		

		String profileurl = settings.getString("profileurl",null);
		Bitmap bp = MiscMethods.get_bitmap_from_url(profileurl, SiyaaC.this);
		MiscMethods.save_bitmap_to_sd(bp,"temp.jpg", SiyaaC.this);
		// Points at temp.jpg under the files directory, the same name passed to the save call
		// above.
		File f = new File(getFilesDir().toString()+"/temp.jpg");
		
        try {
        	
            // Object key is the MD5 of the username followed by ".profile.photo.jpg", so each new
            // upload overwrites that user's previous photo.
            PutObjectRequest por = new PutObjectRequest(Constants.SIYAAC_PROFILE_BUCKET,MiscMethods.md5(username)+".profile.photo.jpg", f);

            s3Client.putObject(por);

        } catch (Exception ex) {
           // A failed upload only shows a toast; the task still returns and routing in
           // onPostExecute still happens.
           final String message = ex.toString();
           // toasts must be shown on the UI thread
           runOnUiThread(new Runnable() {
               public void run() {
                   Toast.makeText(SiyaaC.this, message , Toast.LENGTH_LONG).show();
               }
           });
        }
		
		// The result is always null, so onPostExecute relies on the statusobject field instead.
		return null;
		}
		
	
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			SharedPreferences settings;
	        String session;
			settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	        session = settings.getString("session", null);
	        // Dismissed before any routing, so a finishing activity doesn't leave the dialog
	        // showing.
	        pd.dismiss();
			
			// With no parsed status, nothing happens and the user stays on this screen.
			if(statusobject!=null)//connection established
			{
				if(statusobject.statuscode.equalsIgnoreCase("0001"))//username available
	            {
	            	Intent myintent = new Intent(SiyaaC.this,Password.class);
	        		startActivity(myintent);		
	        		finish();
	            	
	            }
	            else if(statusobject.statuscode.equalsIgnoreCase("-0009"))//username exists
	            {
	        		//check session
	            	
	        		if(session==null)//not logged in earlier
	        		{   		
	        		Intent myintent = new Intent(SiyaaC.this,Login.class);
            		startActivity(myintent);		
            		finish();
	        		}
	        		else//auto login check to return
	        		{   
	        			// A session already marked "active" gets no navigation here.
	        			if(!session.equalsIgnoreCase("active"))//session is inactive
		        		{   		
		        		Intent myintent = new Intent(SiyaaC.this,Login.class);
	            		startActivity(myintent);		
	            		finish();
		        		}
	        		}
	        		
	        		
	            }
	            else//something wrong
	            {
	            	settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	        		// clear removes every key, including username and the pid entries, so the next
	        		// launch won't skip ahead to the list.
	        		settings.edit().clear().commit();//clear the session
	        		
	            }
		
			}//end statusobject null check
			
		}
		

	}
	
	/**
	 * A field initializer, so the client exists when onCreate sets its region.
	 */
	private AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY"));
	
	
}
