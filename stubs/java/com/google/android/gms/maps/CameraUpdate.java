/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate, which cannot be had here.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where a camera move goes: the point the camera centres on and the zoom level.
 */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
