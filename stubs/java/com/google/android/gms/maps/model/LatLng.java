/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng, which cannot be had here.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the map in degrees.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Stores both values as given; Google Maps' LatLng clamps latitude to -90..90 and wraps
	 * longitude into -180 up to but not including 180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
