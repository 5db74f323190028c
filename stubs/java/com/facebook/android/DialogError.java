/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.DialogError, which cannot be had
 * here. Written from the app's calls only.
 */
package com.facebook.android;

/**
 * A dialog could not be shown or could not finish.
 */
public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
