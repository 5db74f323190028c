/*
 * Stand-in for Google Analytics' com.google.analytics.tracking.android.EasyTracker, which cannot
 * be had here. Written from the app's calls only: it hands out one Tracker that keeps the hits in
 * memory and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide entry point: one instance, one tracker. activityStart records a view of the
 * started activity, as automatic activity tracking does.
 */
public class EasyTracker {

	private static EasyTracker sInstance;
	private static Tracker sTracker;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	/**
	 * The tracker that keeps the hits; the same one on every call.
	 */
	public static synchronized Tracker getTracker() {
		if (sTracker == null) {
			sTracker = new Tracker();
		}
		return sTracker;
	}

	/**
	 * Kept for the callers; hits stay in memory, so no context is needed.
	 */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		// Always the canonical class name here; the real tracker can map it to a screen name from
		// its XML config.
		getTracker().trackView(activity.getClass().getCanonicalName());
	}

	/**
	 * Kept for the caller; nothing is sent when the activity stops.
	 */
	public void activityStop(Activity activity) {
	}
}
