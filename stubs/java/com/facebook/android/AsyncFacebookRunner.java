/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.AsyncFacebookRunner, which cannot
 * be had here. Written from the app's calls only: the app makes one for its Facebook object and
 * sends no requests through it.
 */
package com.facebook.android;

/**
 * Runs requests of one Facebook session off the main thread.
 */
public class AsyncFacebookRunner {

	/**
	 * Empty here; the SDK's runner keeps the Facebook object to send its requests.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
