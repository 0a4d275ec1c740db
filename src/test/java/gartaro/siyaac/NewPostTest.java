/*
 * Robolectric tests for the new-post form reached from a party feed: camera and gallery pictures,
 * title and content length checks, and reloading the feed after posting. The camera and gallery
 * are faked by catching the started intent, writing a picture where it points and delivering the
 * result back to the form. The posted picture is then looked up in the siyaacphotos bucket under
 * the form's imagename.
 */
package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

	private static NewPost newPost(PartyPosts feed) {
		click(feed, R.id.postnewbut);
		// The feed's post button starts the form; next builds it from that intent.
		return next(feed, NewPost.class);
	}

	@Test
	public void postWithCameraPictureReloadsTheFeed() throws Exception {
		PartiesListOverView parties = registered();
		click(parties, R.id.mdprow);
		PartyPosts feed = next(parties, PartyPosts.class);
		NewPost form = newPost(feed);
		assertEquals("Maldivian Democratic Party", ((TextView) form.findViewById(R.id.headertitle)).getText().toString());
		click(form, R.id.camera);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; writing a picture there before
		// the result arrives plays the camera's part.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		type(form, R.id.title, "A brand new title");
		type(form, R.id.content, "Content that is long enough");
		click(form, R.id.post);
		assertTrue(form.isFinishing());
		// Result code 1 is what the feed is handed below to reload its posts.
		assertEquals(1, shadowOf(form).getResultCode());
		assertTrue(s3().getObject("siyaacphotos", form.imagename).getObjectMetadata().getContentLength() > 0);

		// Passing the form's result back to the feed makes it fetch again, so the new post becomes
		// row 0.
		shadowOf(feed).receiveResult(form.getIntent(), 1, null);
		settle();
		LinearLayout rows = feed.findViewById(R.id.postslinearlayout);
		assertEquals("A brand new title", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void titleAndContentLengthsAndPickedFiles() throws Exception {
		PartiesListOverView parties = registered();
		click(parties, R.id.jumhurow);
		NewPost form = newPost(next(parties, PartyPosts.class));
		// "Seven77" has seven characters and is refused; "Eight888" with eight passes, then
		// ten-character "Ten chars!" is refused as content.
		type(form, R.id.title, "Seven77");
		type(form, R.id.content, "Content that is long enough");
		click(form, R.id.post);
		assertEquals("Title too short", ShadowToast.getTextOfLatestToast());
		type(form, R.id.title, "Eight888");
		type(form, R.id.content, "Ten chars!");
		click(form, R.id.post);
		assertEquals("Content too short", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		click(form, R.id.gallery);
		Intent browse = shadowOf(form).getNextStartedActivity();
		File picked = picture(new File(form.getCacheDir(), "picked.jpg"));
		// A gallery result carries the picked file's URI as data; the form copies it into its
		// files folder under imagename.
		shadowOf(form).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(new File(form.getFilesDir(), form.imagename).isFile());
	}
}
