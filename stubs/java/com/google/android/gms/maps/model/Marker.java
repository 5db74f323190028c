/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker, which cannot be had here.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker placed on a GoogleMap. showInfoWindow does what a tap on the marker does: the map
 * shows the marker's info window (title and snippet), and a tap on that window reaches the map's
 * OnInfoWindowClickListener.
 */
public class Marker {

	private final GoogleMap mMap;
	private final String mTitle;
	private final String mSnippet;

	/**
	 * Made by GoogleMap.addMarker from the options given there.
	 */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		// Title and snippet are fixed when the marker is made, unlike Google Maps' Marker, whose
		// setTitle and setSnippet can change them later.
		mTitle = options.title;
		mSnippet = options.snippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
