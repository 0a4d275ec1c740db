/*
 * Casts the user's vote for one of four parties and then closes. The hash and username saved at
 * registration are read once in onCreate. Each button sets the shared partyid field to its id, "1"
 * to "4", and starts CastMyVoteInBackground, which sends uname, hash and partyid to
 * WebCalls.do_vote off the UI thread. When the task finishes, the screen closes and returns to
 * PollResults, whose onActivityResult reloads the counts.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

import gartaro.jsonobjects.StatusReturnObject;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class PollingStation extends Activity {

	private String PREFS_NAME = "SIYAACMYPREF";
	/**
	 * partyid is written by the button handlers and read in doInBackground; the non-cancelable
	 * progress dialog keeps a second button press from changing it while a call is in flight.
	 */
	String hash,uname,partyid;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polling_layout);

		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
		// The hash is stored by Password only after successful registration; the value is null if
		// that never happened.
		hash = settings.getString("hash", null);
		uname = settings.getString("username", null);
		
        Button votejum = (Button) findViewById(R.id.jumbutton);
        votejum.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View v) {
                    	// These ids match the partyid-to-count mapping used in PollResults.
                    	partyid = "1";
                    	CastMyVoteInBackground castvote = new CastMyVoteInBackground();
    					castvote.execute(PollingStation.this);
    				}
                });
        
        Button votegau = (Button) findViewById(R.id.gaubutton);
        votegau.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View v) {
                    	partyid = "2";
                    	CastMyVoteInBackground castvote = new CastMyVoteInBackground();
    					castvote.execute(PollingStation.this);
    				}
                });
        
        Button voteppm = (Button) findViewById(R.id.ppmbutton);
        voteppm.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View v) {
                    	partyid = "3";
                    	CastMyVoteInBackground castvote = new CastMyVoteInBackground();
    					castvote.execute(PollingStation.this);
    				}
                });
        
        Button votemdp = (Button) findViewById(R.id.mdpbutton);
        votemdp.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View v) {
                    	partyid = "4";
                    	CastMyVoteInBackground castvote = new CastMyVoteInBackground();
    					castvote.execute(PollingStation.this);
    				}
                });
    }
	
	/**
	 * Sends one vote; the dialog blocks the screen until the call and parsing return.
	 */
	protected class CastMyVoteInBackground extends AsyncTask<Context, Integer, String>
	{
		ProgressDialog pd;
		StatusReturnObject statusobject;
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(PollingStation.this, "Please Wait", "Loading...", true,
					false);
		}
			
		@Override
		protected String doInBackground(Context... arg0) {
			
			InputStream statusstream = WebCalls.do_vote(uname, hash, partyid, PollingStation.this);
			
			statusobject = Parsers.parseStatusStream(statusstream);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Closes once the call returns, whatever the parsed status, handing control back to
			// PollResults through onActivityResult.
			finish();
		}
	}
}
