/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.GeoPoint, which cannot be had
 * here. Written from the app's calls only.
 */
package com.google.android.maps;

/**
 * A point on the map in microdegrees (degrees × 1E6).
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
