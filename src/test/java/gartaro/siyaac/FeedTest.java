/*
 * Robolectric tests for the party list badges and the party feed: post rows, pictures, likes,
 * comments, guest refusals and cached presigned picture URLs. Posts are made through
 * WebCalls.do_post with the username and hash registration stored, then the feed is opened from
 * the party list with open and read back row by row. Background work is awaited by
 * TestSupport.settle, which click and next call. Several tests call the screens' PopulateData
 * tasks directly to feed them crafted counts.
 */
package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import opensource.classes.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gartaro.jsonobjects.CountsObject;
import gartaro.jsonobjects.FeedStreamObject;
import gartaro.otherclass.MiscMethods;
import gartaro.otherclass.Parsers;
import gartaro.otherclass.WebCalls;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private static SharedPreferences settings(Context c) {
		return c.getSharedPreferences("SIYAACMYPREF", 0);
	}

	/** Posts as the signed-in person through the app's own call. */
	private static void post(Context c, String partyid, String title, String image) throws Exception {
		SharedPreferences settings = settings(c);
		// A status code of "0001" is what these tests take as a successful post; any other code
		// fails the helper at once.
		assertEquals("0001", Parsers.parseStatusStream(WebCalls.do_post(settings.getString("username", null),
				settings.getString("hash", null), title, "Some content for " + title, image, partyid, c)).statuscode);
	}

	private static PartyPosts open(PartiesListOverView parties, int row) {
		click(parties, row);
		// Each call pushes a new PartyPosts screen, so calling it twice gives two feed instances.
		return next(parties, PartyPosts.class);
	}

	private static View row(Activity feed, int index) {
		// Row 0 is the newest post, as the ordering assertions below rely on.
		return ((LinearLayout) feed.findViewById(R.id.postslinearlayout)).getChildAt(index);
	}

	private static Dialog comments(View row) {
		row.findViewById(R.id.comment).performClick();
		// The comment dialog fills in the background, so waiting first keeps the dialog's rows in
		// place.
		settle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void partyListCountsUnseenPostsAndRefreshesAfterAFeed() throws Exception {
		PartiesListOverView parties = registered();
		// 100 unseen posts in party 2 push its count past 99, which the badge shows as "99+".
		for (int i = 0; i < 100; i++) {
			post(parties, "2", "Counted title " + i, "");
		}
		post(parties, "1", "Seen title here", "");
		// Opening party 1's feed marks its post seen; delivering the feed's result back to the
		// list makes the list reload its counts.
		PartyPosts feed = open(parties, R.id.jumhurow);
		shadowOf(parties).receiveResult(feed.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		TextView jumhu = parties.findViewById(R.id.jumhualerttxt);
		TextView ith = parties.findViewById(R.id.ithalerttxt);
		assertEquals("0", jumhu.getText().toString());
		assertEquals(Color.BLACK, jumhu.getCurrentTextColor());
		// Red text with "99+" for unseen posts, against black "0" for party 1 above.
		assertEquals("99+", ith.getText().toString());
		assertEquals(Color.argb(255, 210, 46, 30), ith.getCurrentTextColor());
	}

	@Test
	public void countBadges() {
		PartiesListOverView parties = Robolectric.buildActivity(PartiesListOverView.class).setup().get();
		// The inner task is created on the screen and run on the test thread, so onPostExecute
		// sees only the fields set here.
		PartiesListOverView.PopulateData task = parties.new PopulateData();
		task.postcountobject = new CountsObject(2);
		// Party 3's 42 lands on the ppm badge; party 9 is given to show an unknown id is
		// tolerated.
		task.postcountobject.partyid[0] = 3;
		task.postcountobject.count[0] = 42;
		task.postcountobject.partyid[1] = 9;
		task.postcountobject.count[1] = 7;
		task.onPostExecute(null);
		TextView ppm = parties.findViewById(R.id.ppmalerttxt);
		assertEquals("42", ppm.getText().toString());
		assertEquals(Color.argb(255, 210, 46, 30), ppm.getCurrentTextColor());
		// A null counts object, as a failed fetch leaves, resets every badge to "0".
		task.postcountobject = null;
		task.onPostExecute(null);
		for (int id : new int[] {R.id.jumhualerttxt, R.id.ithalerttxt, R.id.ppmalerttxt, R.id.mdpalerttxt}) {
			assertEquals("0", ((TextView) parties.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void feedShowsPostsWithPicturesAndOpensImages() throws Exception {
		PartiesListOverView parties = registered();
		String username = settings(parties).getString("username", null);
		AmazonS3Client s3 = s3();
		// nanoTime makes the object key unique, so earlier runs cannot satisfy the picture checks.
		String image = System.nanoTime() + "feed.jpg";
		// The registered person's profile photo is reused as the post picture's content.
		byte[] picture = MiscMethods.InputStreamToString(s3.getObject("siyaacprofilephotos",
				MiscMethods.md5(username) + ".profile.photo.jpg").getObjectContent()).getBytes("ISO-8859-1");
		s3.putObject("siyaacphotos", image, new ByteArrayInputStream(picture), null);
		post(parties, "3", "Older title here", "");
		post(parties, "3", "Newest title here", image);
		PartyPosts feed = open(parties, R.id.ppmrow);
		assertEquals("Progressive Party", ((TextView) feed.findViewById(R.id.headertitle)).getText().toString());
		View newest = row(feed, 0);
		assertEquals("Newest title here", text(newest, R.id.title));
		assertEquals("Older title here", text(row(feed, 1), R.id.title));
		assertEquals("Test Person", text(newest, R.id.username));
		assertTrue(text(newest, R.id.bfor).endsWith("seconds ago"));
		assertEquals("0", text(newest, R.id.likecount));
		assertEquals("0", text(newest, R.id.commentcount));
		// After the feed opens, pid3 holds the id of the first post the party stream returns.
		assertEquals(String.valueOf(Parsers.parseFeedStream(WebCalls.get_stream(feed, "3")).id[0]),
				settings(feed).getString("pid3", null));

		TextView content = newest.findViewById(R.id.content);
		// Clicking a title toggles its content: first click shows it, second hides it.
		newest.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals("Some content for Newest title here", content.getText().toString());
		newest.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, content.getVisibility());

		assertNotNull(((ImageView) newest.findViewById(R.id.userdp)).getDrawable());
		assertNotNull(((ImageView) newest.findViewById(R.id.image)).getDrawable());
		// The "NAMEs" list records picture keys already fetched: the profile photo's MD5 name and
		// the post image name.
		assertTrue(MiscMethods.loadArray("NAMEs", feed).contains(MiscMethods.md5(username)));
		assertTrue(MiscMethods.loadArray("NAMEs", feed).contains(image));

		newest.findViewById(R.id.image).performClick();
		ImageViewer viewer = next(feed, ImageViewer.class);
		View shown = ((android.view.ViewGroup) viewer.findViewById(R.id.imageview)).getChildAt(0);
		assertTrue(shown instanceof TouchImageView);
		assertNotNull(((ImageView) shown).getDrawable());

		// An hour later the stored picture URLs have expired, and new ones are made.
		ArrayList<String> urls = MiscMethods.loadArray("URLs", feed);
		// Replacing the date part of X-Amz-Date with an old one makes MiscMethods.isExpired report
		// every stored URL as expired.
		urls.replaceAll(url -> url.replaceAll("X-Amz-Date=\\d{8}", "X-Amz-Date=20200101"));
		MiscMethods.saveArray(urls, "URLs", feed);
		newest = row(open(parties, R.id.ppmrow), 0);
		assertNotNull(((ImageView) newest.findViewById(R.id.userdp)).getDrawable());
		assertNotNull(((ImageView) newest.findViewById(R.id.image)).getDrawable());
		// The same count afterwards means expired URLs were replaced in place, not appended.
		assertEquals(urls.size(), MiscMethods.loadArray("URLs", feed).size());

		// A party with no posts yet shows an empty list.
		feed.updateThisInterface(new FeedStreamObject(0));
		assertEquals(0, ((LinearLayout) feed.findViewById(R.id.postslinearlayout)).getChildCount());
	}

	@Test
	public void guestsCannotLikeCommentOrPostButSeeShareComingSoon() throws Exception {
		PartiesListOverView member = registered();
		post(member, "4", "Guest readable title", "");
		// Clearing the preferences removes username, hash and session, so the next start offers
		// the guest path.
		settings(member).edit().clear().commit();
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		click(start, R.id.viewasguest);
		PartyPosts feed = open(next(start, PartiesListOverView.class), R.id.mdprow);
		View newest = row(feed, 0);
		newest.findViewById(R.id.like).performClick();
		assertEquals("Only registered users can like a post.", ShadowToast.getTextOfLatestToast());
		newest.findViewById(R.id.fbshare).performClick();
		assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		newest.findViewById(R.id.twshare).performClick();
		assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
		click(feed, R.id.postnewbut);
		assertEquals("Only registered users can make posts.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(feed, R.id.postnew);
		assertEquals("Only registered users can make posts.", ShadowToast.getTextOfLatestToast());
		// Neither post button opened the new-post form for a guest.
		assertNull(shadowOf(feed).getNextStartedActivity());
		Dialog dialog = comments(newest);
		((TextView) dialog.findViewById(R.id.replybox)).setText("A long enough comment");
		dialog.findViewById(R.id.reply).performClick();
		assertEquals("Only registered users can post comments.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeTogglesTheCount() throws Exception {
		PartiesListOverView parties = registered();
		post(parties, "1", "Likeable title here", "");
		View newest = row(open(parties, R.id.jumhurow), 0);
		newest.findViewById(R.id.like).performClick();
		settle();
		// One click likes and the next unlikes, each waiting for the server round trip before the
		// count changes.
		assertEquals("1", text(newest, R.id.likecount));
		newest.findViewById(R.id.like).performClick();
		settle();
		assertEquals("0", text(newest, R.id.likecount));
	}

	@Test
	public void commentsArePostedAndListed() throws Exception {
		PartiesListOverView parties = registered();
		post(parties, "2", "Commented title here", "");
		View newest = row(open(parties, R.id.ithrow), 0);
		Dialog dialog = comments(newest);
		TextView replybox = dialog.findViewById(R.id.replybox);
		replybox.setText("short");
		// Five characters are refused; the fourteen-character comment below is accepted.
		dialog.findViewById(R.id.reply).performClick();
		assertEquals("Comment is too short.", ShadowToast.getTextOfLatestToast());
		replybox.setText("A fair comment");
		dialog.findViewById(R.id.reply).performClick();
		settle();
		assertEquals("Comment posted.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(newest, R.id.commentcount));
		// A successful reply empties the reply box and bumps the row's comment count.
		assertEquals("", replybox.getText().toString());

		// Reopening the dialog fetches the comment list, whose first row is the comment just
		// posted.
		View comment = ((LinearLayout) comments(newest).findViewById(R.id.commentrows)).getChildAt(0);
		assertEquals("Test Person", text(comment, R.id.commentor));
		assertEquals("A fair comment", text(comment, R.id.comment));
		assertTrue(text(comment, R.id.bfor).endsWith("seconds ago"));
		assertNotNull(((ImageView) comment.findViewById(R.id.userdp)).getDrawable());
	}

	@Test
	public void commentRefusals() throws Exception {
		PartiesListOverView parties = registered();
		post(parties, "2", "Disputed title here", "");
		View newest = row(open(parties, R.id.ithrow), 0);
		Dialog dialog = comments(newest);
		TextView replybox = dialog.findViewById(R.id.replybox);
		// Posting identical text twice makes the second one refused as similar.
		for (int i = 0; i < 2; i++) {
			replybox.setText("The same comment");
			dialog.findViewById(R.id.reply).performClick();
			settle();
		}
		assertEquals("You posted something similar recently.", ShadowToast.getTextOfLatestToast());
		// Logging in on another device ends this session.
		WebCalls.do_login(settings(parties).getString("username", null), "secret-password", parties).close();
		// The stored hash is no longer accepted after the login above, so the comment is refused
		// and the count stays at the one accepted comment.
		replybox.setText("Another comment");
		dialog.findViewById(R.id.reply).performClick();
		settle();
		assertEquals("You are not authorized to comment here.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(newest, R.id.commentcount));
	}
}
