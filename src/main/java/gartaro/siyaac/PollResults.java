/*
 * Shows the current poll results as a pie chart and lets registered users go and vote. onCreate
 * starts PopulateData, which fetches vote counts off the UI thread, turns them into whole-number
 * percentages per party and replaces the chart in chartsRelativeLayout. The take-poll button opens
 * PollingStation only when a username is stored in preferences. Because that screen is started for
 * a result, its return triggers onActivityResult, which runs PopulateData again so the chart
 * includes the new vote.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;

import org.achartengine.GraphicalView;

import gartaro.jsonobjects.CountsObject;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.PieChartView;
import gartaro.otherclass.WebCalls;

public class PollResults extends Activity {

	private String PREFS_NAME = "SIYAACMYPREF";
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private int VOTE_NOW=1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pollresult_layout);

        Button poll = (Button)findViewById(R.id.takepoll);
        poll.setOnClickListener(
                new Button.OnClickListener() {
                	@Override
                    public void onClick (View v) {
                		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
                		String username = settings.getString("username", null);
                		
                		// An empty stored username is treated the same as no username.
                		if(username!=null && !username.equalsIgnoreCase(""))
                		{
                			Intent myintent = new Intent(PollResults.this, PollingStation.class);
                			startActivityForResult(myintent, VOTE_NOW);
                		}
                		else
                		{
                			Toast.makeText(PollResults.this, "Only registered users can vote.", Toast.LENGTH_LONG).show();
                		}
                    }
                });
        
        PopulateData populatedata = new PopulateData();
    	populatedata.execute(PollResults.this);
        
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// resultCode is not checked, so counts reload whenever PollingStation closes, including
    	// when the user leaves with Back.
    	if (requestCode == VOTE_NOW) {
        	PopulateData populatedata = new PopulateData();
        	populatedata.execute(PollResults.this);
    	}
    }
	
	protected class PopulateData extends AsyncTask<Context, Integer, String>
	{
		ProgressDialog pd;
		CountsObject votecountobject;

		@Override
		protected void onPreExecute() 
		{
			pd = ProgressDialog.show(PollResults.this, "Please Wait", "Loading...", true,
					false);
		}
			
		@Override
		protected String doInBackground(Context... arg0) 
		{
			InputStream countsstream = WebCalls.get_votes_counts(PollResults.this);
			
			votecountobject = Parsers.parseCountStream(countsstream);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			int mdpvotes=0,ppmvotes=0,gauvotes=0,juhuvotes=0,votescast;
			
			// Party ids: 1 = jum, 2 = gau, 3 = ppm, 4 = mdp
			if(votecountobject!=null)
			{
				// count[i] belongs to partyid[i]; ids outside 1 to 4 are ignored, and a repeated
				// id keeps the last count. If votecountobject is null, all four totals stay 0.
				for(int i=0;i<votecountobject.count.length;i++)
				{
					if(votecountobject.partyid[i]==1){
						juhuvotes = votecountobject.count[i];
					}
					if(votecountobject.partyid[i]==2){
						gauvotes = votecountobject.count[i];
					}
					if(votecountobject.partyid[i]==3){
						ppmvotes = votecountobject.count[i];
					}
					if(votecountobject.partyid[i]==4){
						mdpvotes = votecountobject.count[i];
					}
				}
			}
			
			votescast = mdpvotes + ppmvotes + gauvotes + juhuvotes;
			
			// With no votes, votescast is 0 and float division gives NaN (or a result with a zero
			// numerator over zero), and casting NaN to int yields 0, so each share becomes 0.
			float temp1 = (float)juhuvotes/votescast;
			float temp2 = (float)gauvotes/votescast;
			float temp3 = (float)ppmvotes/votescast;
			float temp4 = (float)mdpvotes/votescast;
			
			// Shares are truncated, not rounded: counts 1, 1, 1 and 0 give 0.333 each, so 33, 33,
			// 33 and 0, which sum to 99.
			int jumper = (int)(temp1*100);
			int gauper = (int)(temp2*100);
			int ppmper = (int)(temp3*100);
			int mdpper = (int)(temp4*100);
			
			RelativeLayout chartContainer = (RelativeLayout) findViewById(R.id.chartsRelativeLayout);
			 
			// Clears the previous chart so a refresh after voting does not stack a second chart in
			// the container.
			chartContainer.removeAllViewsInLayout();
					
			// Percentages are passed in party-id order, 1 to 4.
			GraphicalView chartView = PieChartView.getNewInstance(PollResults.this, jumper, gauper, ppmper, mdpper);
			chartContainer.addView(chartView);
		}
	}
}
