/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory, which cannot be had
 * here. Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * A move that centres the camera on latLng at the given zoom.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// Works without setup here; Google's factory throws unless Maps has been initialised
		// first.
		return new CameraUpdate(latLng, zoom);
	}
}
