/*
 * Robolectric tests for the poll screens: voting as a registered person, refusing guests, and the
 * pie chart's shares. The chart's series is read by reflection from the chart view's private
 * fields, so the test depends on those field names. Shares are compared as integers, index 0 to 3
 * for parties 1 to 4.
 */
package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.achartengine.model.CategorySeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gartaro.jsonobjects.CountsObject;

@RunWith(RobolectricTestRunner.class)
public class PollTest {

	/** The shares that the pie chart on screen shows, party 1 to 4. */
	private static int[] shares(PollResults results) {
		RelativeLayout charts = results.findViewById(R.id.chartsRelativeLayout);
		// Exactly one child means a reload replaces the chart rather than stacking a second one.
		assertEquals(1, charts.getChildCount());
		// The view's private "chart" field holds the chart, whose private "series" field holds the
		// shown values.
		CategorySeries series = ReflectionHelpers.getField(ReflectionHelpers.getField(charts.getChildAt(0), "chart"), "series");
		int[] shares = new int[series.getItemCount()];
		for (int i = 0; i < shares.length; i++) {
			// The series holds doubles; the cast drops fractions to compare with whole
			// percentages.
			shares[i] = (int) series.getValue(i);
		}
		return shares;
	}

	@Test
	public void registeredPersonVotesAndTheChartReloads() throws Exception {
		PartiesListOverView parties = registered();
		click(parties, R.id.pollresult);
		PollResults results = next(parties, PollResults.class);
		// Index 3 is party 4, the one the mdp button below votes for.
		int before = shares(results)[3];
		click(results, R.id.takepoll);
		PollingStation station = next(results, PollingStation.class);
		click(station, R.id.mdpbutton);
		assertTrue(station.isFinishing());
		// Even a cancelled result makes the results screen reload the chart.
		shadowOf(results).receiveResult(station.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		int[] after = shares(results);
		assertTrue(after[3] > before);
		// Truncated percentages can sum below 100 but never above it.
		assertTrue(after[0] + after[1] + after[2] + after[3] <= 100);
	}

	@Test
	public void guestsCannotVote() {
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		click(start, R.id.viewasguest);
		PartiesListOverView parties = next(start, PartiesListOverView.class);
		click(parties, R.id.pollresult);
		PollResults results = next(parties, PollResults.class);
		click(results, R.id.takepoll);
		assertEquals("Only registered users can vote.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(results).getNextStartedActivity());
	}

	@Test
	public void sharesAreTruncatedPercentagesAndZeroWithoutVotes() {
		PollResults results = Robolectric.buildActivity(PollResults.class).setup().get();
		settle();
		PollResults.PopulateData task = results.new PopulateData();
		task.votecountobject = new CountsObject(4);
		for (int i = 0; i < 4; i++) {
			task.votecountobject.partyid[i] = i + 1;
			// Votes 1, 1, 1, 0 out of 3 give 33.3% each, truncated to 33, and 0; they total 99.
			task.votecountobject.count[i] = i < 3 ? 1 : 0;
		}
		// onPreExecute runs before each onPostExecute as in a real task, so the old chart is
		// cleared first.
		task.onPreExecute();
		task.onPostExecute(null);
		assertArrayEquals(new int[] {33, 33, 33, 0}, shares(results));
		task.votecountobject = null;
		task.onPreExecute();
		task.onPostExecute(null);
		assertArrayEquals(new int[] {0, 0, 0, 0}, shares(results));
	}
}
