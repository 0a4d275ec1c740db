/*
 * Stand-in for the SocialAuth Android library's SocialAuthAdapter (Facebook sign-in). No sign-in
 * service is rebuilt here: the account that signs in at the provider's login page is handed in
 * with setSignInAccount by whoever plays that person (a test or a run), and the calls answer
 * synchronously from it.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK
	}

	private static Profile signInAccount;

	private final DialogListener listener;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * The account that signs in at the provider's login page; null means nobody signs in.
	 */
	public static void setSignInAccount(Profile account) {
		signInAccount = account;
	}

	public void addProvider(Provider provider, int logo) {
	}

	public void authorize(Context context, Provider provider) {
		if (signInAccount != null) {
			listener.onComplete(new Bundle());
		} else {
			listener.onError(new SocialAuthError("Nobody signed in to " + provider, null));
		}
	}

	public void getUserProfileAsync(SocialAuthListener<Profile> listener) {
		if (signInAccount != null) {
			listener.onExecute("facebook", signInAccount);
		} else {
			listener.onError(new SocialAuthError("Nobody is signed in", null));
		}
	}
}
