/*
 * Stand-in for Google Analytics' com.google.analytics.tracking.android.Tracker, which cannot be
 * had here. Written from the app's calls only: hits are kept in memory and never sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Records page views and events as hits in a list held in memory.
 */
public class Tracker {

	/** One recorded hit: a view (screen name) or an event (category, action, label, value). */
	private static class Hit {
		final String[] fields;

		Hit(String... fields) {
			this.fields = fields;
		}
	}

	/**
	 * Never sent or cleared; WebPagesTest reads this list by its field name.
	 */
	private final List<Hit> mHits = new ArrayList<Hit>();

	Tracker() {
	}

	public synchronized void trackView(String screenName) {
		mHits.add(new Hit(screenName));
	}

	public synchronized void trackEvent(String category, String action, String label, Long value) {
		mHits.add(new Hit(category, action, label, value == null ? null : String.valueOf(value)));
	}
}
