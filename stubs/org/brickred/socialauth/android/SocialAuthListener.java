/*
 * Stand-in for the SocialAuth Android library's SocialAuthListener: receives the result of an
 * asynchronous request to the provider.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
