/*
 * Stand-in for the SocialAuth Android library's SocialAuthError: a failed sign-in or request.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialAuthError(String message, Exception cause) {
		super(message, cause);
	}
}
