/*
 * Home screen that lists four parties with a post counter each. onCreate wires the poll button to
 * PollResults and each party row to PartyPosts with its party key, then starts PopulateData. The
 * same task runs again whenever a PartyPosts launch returns. PopulateData reads the four pid
 * values from preferences, fetches counts through WebCalls.get_post_counts, parses them with
 * Parsers.parseCountStream and writes each count into the matching party's label.
 */
package gartaro.siyaac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import gartaro.jsonobjects.CountsObject;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

public class PartiesListOverView extends Activity {
	private String PREFS_NAME = "SIYAACMYPREF";
	/**
	 * onActivityResult checks only this request code, not the result code, so the counts refresh
	 * after any return from PartyPosts, including Back.
	 */
	private int CALLING_VIEW_POST = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parties_layout);

		Button poll = (Button) findViewById(R.id.pollresult);
		poll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent myintent = new Intent(PartiesListOverView.this,
						PollResults.class);
				startActivity(myintent);
			}
		});

		RelativeLayout jumhurow = (RelativeLayout) findViewById(R.id.jumhurow);
		jumhurow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Bundle mybundle = new Bundle();
				// The key strings used by the four rows are the ones NewPost recognizes.
				mybundle.putString("party", "jumhu");

				final Intent myintent = new Intent(PartiesListOverView.this,
						PartyPosts.class);
				myintent.putExtras(mybundle);
				startActivityForResult(myintent, CALLING_VIEW_POST);
			}
		});

		RelativeLayout mdprow = (RelativeLayout) findViewById(R.id.mdprow);
		mdprow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Bundle mybundle = new Bundle();
				mybundle.putString("party", "mdp");

				final Intent myintent = new Intent(PartiesListOverView.this,
						PartyPosts.class);
				myintent.putExtras(mybundle);
				startActivityForResult(myintent, CALLING_VIEW_POST);
			}
		});

		RelativeLayout ppmrow = (RelativeLayout) findViewById(R.id.ppmrow);
		ppmrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Bundle mybundle = new Bundle();
				mybundle.putString("party", "ppm");

				final Intent myintent = new Intent(PartiesListOverView.this,
						PartyPosts.class);
				myintent.putExtras(mybundle);
				startActivityForResult(myintent, CALLING_VIEW_POST);
			}
		});

		RelativeLayout ithrow = (RelativeLayout) findViewById(R.id.ithrow);
		ithrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Bundle mybundle = new Bundle();
				mybundle.putString("party", "ithu");

				final Intent myintent = new Intent(PartiesListOverView.this,
						PartyPosts.class);
				myintent.putExtras(mybundle);
				startActivityForResult(myintent, CALLING_VIEW_POST);
			}
		});

		// start loading data from the internet
		PopulateData populatedata = new PopulateData();
		populatedata.execute(this);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		if (requestCode == CALLING_VIEW_POST) {
			// start loading data from the internet
			PopulateData populatedata = new PopulateData();
			// A new task instance is needed each time because an AsyncTask can be executed only
			// once.
			populatedata.execute(this);
		}
	}

	protected class PopulateData extends AsyncTask<Context, Integer, String> {
		CountsObject postcountobject;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(final Context... params) {

			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences(PREFS_NAME, 0);
			// Each pid defaults to "0" when its key is absent.
			String pid1 = settings.getString("pid1", "0");
			String pid2 = settings.getString("pid2", "0");
			String pid3 = settings.getString("pid3", "0");
			String pid4 = settings.getString("pid4", "0");

			final InputStream countsstream = WebCalls.get_post_counts(
					pid1, pid2, pid3, pid4, PartiesListOverView.this);

			postcountobject = Parsers.parseCountStream(countsstream);

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			TextView jumhualert = (TextView) findViewById(R.id.jumhualerttxt);
			TextView gaualert = (TextView) findViewById(R.id.ithalerttxt);
			TextView ppmalert = (TextView) findViewById(R.id.ppmalerttxt);
			TextView mdpalert = (TextView) findViewById(R.id.mdpalerttxt);

			// A null parse result sets all four labels to "0" without changing their colors.
			if (postcountobject != null) {

				// count and partyid are parallel arrays read at the same index, and the loop is
				// bounded by count's length.
				for (int i = 0; i < postcountobject.count.length; i++) {

					int postcount = postcountobject.count[i];
					String postcounts = null;
					// Only the text is capped: 150 shows "99+" and 99 shows "99", while the color
					// still follows the raw count.
					if (postcount > 99) {
						postcounts = "99+";
					} else {
						postcounts = String.valueOf(postcountobject.count[i]);
					}

					// Ids 1 to 4 select the jumhu, ithu, ppm and mdp labels and other ids are
					// skipped; a party absent from the reply keeps its label's previous text.
					if (postcountobject.partyid[i] == 1) {
						jumhualert.setText(postcounts);
						// Positive counts turn red, and counts of 0 or less are reset to black;
						// e.g. a count of 0 shows "0" in black.
						jumhualert.setTextColor(Color.argb(255, 210, 46, 30));
						if (postcount <= 0) {
							jumhualert.setTextColor(Color.argb(255, 0, 0, 0));
						}

					} else if (postcountobject.partyid[i] == 2) {
						gaualert.setText(postcounts);
						gaualert.setTextColor(Color.argb(255, 210, 46, 30));
						if (postcount <= 0) {
							gaualert.setTextColor(Color.argb(255, 0, 0, 0));
						}
					} else if (postcountobject.partyid[i] == 3) {
						ppmalert.setText(postcounts);
						ppmalert.setTextColor(Color.argb(255, 210, 46, 30));
						if (postcount <= 0) {
							ppmalert.setTextColor(Color.argb(255, 0, 0, 0));
						}
					} else if (postcountobject.partyid[i] == 4) {
						mdpalert.setText(postcounts);
						mdpalert.setTextColor(Color.argb(255, 210, 46, 30));
						if (postcount <= 0) {
							mdpalert.setTextColor(Color.argb(255, 0, 0, 0));
						}
					}
				}

			} else {
				jumhualert.setText("0");
				gaualert.setText("0");
				ppmalert.setText("0");
				mdpalert.setText("0");
			}
		}
	}
}
