/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError, which cannot be had
 * here. Written from the app's calls only.
 */
package com.facebook.android;

/**
 * Facebook answered a request with an error.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
