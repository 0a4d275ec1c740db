/*
 * Helpers every test shares: waiting for background work, following the app from screen to screen,
 * typing and clicking, an S3 client, test pictures, and new signed-in persons. Almost every helper
 * ends in settle, so callers see finished AsyncTasks and posted UI work. newPerson prepares the
 * sign-in account and device id, and registered builds on it by running the full sign-in and
 * registration flow to the party list.
 */
package gartaro.siyaac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What every test repeats: waiting for the background tasks and the main looper, following the
 * app from one screen to the next, and signing in as a new person.
 */
final class TestSupport {

	/**
	 * Counts people made in this JVM; with nanoTime it keeps each email unique within and across
	 * runs.
	 */
	private static final AtomicInteger people = new AtomicInteger();

	/** Runs the main looper until it and the AsyncTask pool have nothing left to do. */
	static void settle() {
		// The cast works because the default AsyncTask pool is a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 30000;
		// Three quiet rounds in a row are required because a finished task can post to the looper,
		// which can start another task; the 30-second deadline ends the wait without failing.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline;) {
			shadowOf(Looper.getMainLooper()).idle();
			// The pool's task counts are only approximate, another reason one quiet round is not
			// trusted.
			quiet = pool.getTaskCount() == pool.getCompletedTaskCount() ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the screen that the given one started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started something else or nothing, since intent would then
		// be wrong or null.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the intent delivers its extras to the new screen.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** An S3 client of the app's kind, to look at what the app stored. */
	static AmazonS3Client s3() {
		AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("key", "secret"));
		s3.setRegion(Region.getRegion(Regions.US_WEST_2));
		return s3;
	}

	/** Writes a small JPEG picture to the file, as a camera or a photo site would hold it. */
	static File picture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A blank 16×16 bitmap at quality 90 gives a small non-empty JPEG.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Hands a new person's account to the sign-in stand-in, as its login page would. */
	static String newPerson() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-under-test");
		File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg"));
		Profile account = new Profile();
		account.setEmail("person" + people.incrementAndGet() + "." + System.nanoTime() + "@example.org");
		account.setFullName("Test Person");
		account.setGender("female");
		// A file URI points the app at the local picture when it fetches the profile image.
		account.setProfileImageURL(picture.toURI().toString());
		// The next sign-in through the adapter returns this profile.
		SocialAuthAdapter.setSignInAccount(account);
		return account.getEmail();
	}

	/** Signs a new person in with Facebook and registers them; returns the party list. */
	static PartiesListOverView registered() throws Exception {
		newPerson();
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		click(start, R.id.fblogin);
		Password password = next(start, Password.class);
		// "secret-password" is the password returningPersonLogsInWithPassword and commentRefusals
		// log in with.
		type(password, R.id.password, "secret-password");
		type(password, R.id.confirmpassword, "secret-password");
		click(password, R.id.submit);
		return next(password, PartiesListOverView.class);
	}
}
