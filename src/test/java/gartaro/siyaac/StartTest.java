/*
 * Robolectric tests for the start screen: the offline dialog, skipping sign-in with a stored
 * active session, the sign-in and guest buttons, and back navigation from the guest party list.
 * Connectivity is faked by clearing the shadow's active network before the screen is built, since
 * the check runs during setup.
 */
package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SiyaaC offlineStart() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, MiscMethods.isOnline returns false and the screen shows the "No
		// data connection!" dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		return Robolectric.buildActivity(SiyaaC.class).setup().get();
	}

	@Test
	public void withoutConnectionOkClosesTheApp() {
		SiyaaC start = offlineStart();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No data connection!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Both OK and cancelling the dialog finish the screen, so the app never proceeds offline.
		assertTrue(start.isFinishing());
	}

	@Test
	public void withoutConnectionCancelClosesTheApp() {
		SiyaaC start = offlineStart();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		assertTrue(start.isFinishing());
	}

	@Test
	public void storedActiveSessionGoesStraightToPartyList() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SIYAACMYPREF", 0).edit()
				.putString("username", "someone@example.org").putString("session", "active").commit();
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		// The screen finishes during setup after starting the party list.
		assertTrue(start.isFinishing());
		next(start, PartiesListOverView.class);
	}

	@Test
	public void showsSignInAndGuestButtons() {
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		assertFalse(start.isFinishing());
		assertEquals(View.VISIBLE, start.findViewById(R.id.fblogin).getVisibility());
		TextView word = (TextView) start.findViewById(R.id.fblogintext);
		assertEquals(View.VISIBLE, word.getVisibility());
		assertEquals("Sign in with Facebook", word.getText().toString());
		// The label itself takes no clicks; clicks go to the fblogin view.
		assertFalse(word.isClickable());
		assertEquals(View.VISIBLE, start.findViewById(R.id.viewasguest).getVisibility());
	}

	@Test
	public void guestSeesPartyListAndBackReturns() {
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		click(start, R.id.viewasguest);
		PartiesListOverView parties = next(start, PartiesListOverView.class);
		// The start screen stays under the guest party list, so back closes only the list.
		assertFalse(start.isFinishing());
		parties.onBackPressed();
		assertTrue(parties.isFinishing());
		assertFalse(start.isFinishing());
	}
}
