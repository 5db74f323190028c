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
	LatLng position;
	boolean flat;

	public MarkerOptions() {
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}
}
