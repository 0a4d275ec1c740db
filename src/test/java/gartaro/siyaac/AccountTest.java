/*
 * Robolectric tests for sign-in, registration and login, driving the app's screens through the
 * TestSupport helpers. Each test makes a fresh person with newPerson, starts at SiyaaC and follows
 * started intents screen by screen, then checks the shared preferences the app stores its account
 * under, the S3 photo bucket, the WebApiServer access log and the latest toast. Toast text is
 * compared exactly, so message wording changes in the app break these tests.
 */
package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gartaro.otherclass.MiscMethods;
import gartaro.otherclass.WebCalls;
import standins.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private SharedPreferences settings() {
		// The same preferences file StartTest seeds to skip sign-in, so keys checked here are the
		// ones the app reads back at start.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SIYAACMYPREF", 0);
	}

	/** The request lines the web API stand-in logged, as a server's access log holds them. */
	private static String accessLog() throws Exception {
		// The whole log is read on each call, so the contains checks below search every request
		// line written so far.
		return new String(Files.readAllBytes(Paths.get(WebApiServer.ACCESS_LOG)), "UTF-8");
	}

	private <T extends android.app.Activity> T signIn(Class<T> screen) {
		// setup() runs the activity through create, start and resume, so its buttons are live
		// before the click.
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		click(start, R.id.fblogin);
		return next(start, screen);
	}

	@Test
	public void facebookSignInStoresProfileUploadsPictureAndAsksForPassword() throws Exception {
		// newPerson must run before signIn so the sign-in hands back this fresh profile and not an
		// earlier test's.
		String username = newPerson();
		signIn(Password.class);
		SharedPreferences settings = settings();
		assertEquals(username, settings.getString("username", null));
		assertEquals("Test Person", settings.getString("fullname", null));
		assertEquals("female", settings.getString("gender", null));
		assertNotNull(settings.getString("profileurl", null));
		// A new account starts with "0" for each of parties 1 to 4; FeedTest shows pid3 later
		// holding the newest post id seen in party 3.
		for (int party = 1; party <= 4; party++) {
			assertEquals("0", settings.getString("pid" + party, null));
		}
		// The profile picture key is the 32-hex MD5 of the username plus a fixed suffix, so the
		// test can find it without asking the app.
		assertTrue(s3().getObject("siyaacprofilephotos", MiscMethods.md5(username) + ".profile.photo.jpg")
				.getObjectMetadata().getContentLength() > 0);
	}

	@Test
	public void registerChecksPasswordThenOpensPartyList() throws Exception {
		newPerson();
		Password password = signIn(Password.class);
		click(password, R.id.submit);
		assertEquals("Enter a valid password", ShadowToast.getTextOfLatestToast());
		// Seven characters are refused as too short, while eight-character "eight888" passes the
		// length check, so the minimum is eight.
		type(password, R.id.password, "seven77");
		click(password, R.id.submit);
		assertEquals("Password length too short", ShadowToast.getTextOfLatestToast());
		type(password, R.id.password, "eight888");
		type(password, R.id.confirmpassword, "eight889");
		click(password, R.id.submit);
		assertEquals("Passwords dont match", ShadowToast.getTextOfLatestToast());
		// Resetting lets the next identical "Passwords dont match" assertion prove a new toast,
		// not the old one.
		ShadowToast.reset();
		// Differing only in case still fails, so the match check is case-sensitive.
		type(password, R.id.confirmpassword, "EIGHT888");
		click(password, R.id.submit);
		assertEquals("Passwords dont match", ShadowToast.getTextOfLatestToast());
		type(password, R.id.confirmpassword, "eight888");
		click(password, R.id.submit);
		next(password, PartiesListOverView.class);
		// The chosen password must never appear in any logged request line.
		assertFalse(accessLog().contains("eight888"));
		assertEquals("active", settings().getString("session", null));
		// 32 is the length md5 output has; the test checks only the length.
		assertEquals(32, settings().getString("hash", "").length());
	}

	@Test
	public void registerFailureToasts() throws Exception {
		String username = newPerson();
		Password password = signIn(Password.class);
		// Someone else takes the name before this person submits.
		WebCalls.do_register(username, "Other", "password9", "female", password).close();
		type(password, R.id.password, "eight888");
		type(password, R.id.confirmpassword, "eight888");
		click(password, R.id.submit);
		assertEquals("Could not process request, please try again later.", ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());
	}

	@Test
	public void returningPersonLogsInWithPassword() throws Exception {
		registered();
		// Keeping username but dropping session and hash makes sign-in lead to Login instead of
		// Password.
		settings().edit().remove("session").remove("hash").commit();
		Login login = signIn(Login.class);
		assertEquals("Test Person", ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertNotNull(((ImageView) login.findViewById(R.id.dppic)).getDrawable());
		type(login, R.id.password, "wrong-password");
		click(login, R.id.login);
		assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "short");
		click(login, R.id.login);
		assertEquals("Password length too short", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "secret-password");
		click(login, R.id.login);
		next(login, PartiesListOverView.class);
		// The substring "password" covers both the wrong and the right password typed above.
		assertFalse(accessLog().contains("password"));
		assertEquals("active", settings().getString("session", null));
		assertEquals(32, settings().getString("hash", "").length());
	}

	@Test
	public void registerWithoutAnswerToasts() {
		// No stored profile: the call cannot be made, so no answer comes back.
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		type(password, R.id.password, "eight888");
		type(password, R.id.confirmpassword, "eight888");
		click(password, R.id.submit);
		assertEquals("Could not process request, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithoutAnswerToasts() {
		// No stored username: the call cannot be made, so no answer comes back.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.password, "secret-password");
		click(login, R.id.login);
		assertEquals("Could not process request, please try again later.", ShadowToast.getTextOfLatestToast());
	}
}
