package gartaro.siyaac;

import static gartaro.siyaac.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void showsSignInAndGuestButtons() {
		SiyaaC start = Robolectric.buildActivity(SiyaaC.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.fblogin).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.viewasguest).getVisibility());
	}
}
