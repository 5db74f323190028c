/*
 * Picks the freshest last known fix from the enabled GPS and network providers without requesting
 * new updates, so the result may be old or null.
 */
package com.tortenix.optimusmobile;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * <pre>
 * Gives the user's position from the device's location providers: the satellite
 * (GPS) fix and the network (cell and Wi-Fi) fix, whichever of the enabled ones
 * is newest. The app needs the location permissions for this.
 * </pre>
 */
public class GPSTracker {

	private Context mContext;

	public GPSTracker(Context context) {
		mContext = context;
	}

	/**
	 * Returns the newest last known location of the enabled GPS and network providers, or null
	 * when location is switched off or no provider has a fix yet.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		Location location = null;
		// GPS is checked first and a later fix must be strictly newer, so on equal times, say both
		// at 1000 ms, the GPS fix is returned.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			// Disabled providers are skipped even if they hold an old fix.
			if (locationManager.isProviderEnabled(provider)) {
				Location providerLocation = locationManager.getLastKnownLocation(provider);
				// A GPS fix is kept unless the network one is more recent.
				if (providerLocation != null
						&& (location == null || providerLocation.getTime() > location.getTime())) {
					location = providerLocation;
				}
			}
		}
		return location;
	}
}
