/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions, which cannot be had
 * here. Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; each setter returns this so calls can be chained.
 */
public class MarkerOptions {

	String title;
	String snippet;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * Kept for the caller; no tiles are drawn, so the marker needs no place on them.
	 */
	public MarkerOptions position(LatLng position) {
		// Drops the value, unlike Google Maps' MarkerOptions, which keeps both the position and
		// the flat setting for the new marker.
		return this;
	}

	/**
	 * Kept for the caller; no tiles are drawn, so the marker is never tilted with them.
	 */
	public MarkerOptions flat(boolean flat) {
		return this;
	}
}
