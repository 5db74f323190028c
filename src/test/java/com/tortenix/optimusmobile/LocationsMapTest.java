/*
 * Tests the locations map (menu feature 25): its markers, the camera move to the nearest location,
 * marker popups and the location filter. Positions are faked with fix(), which enables a provider
 * and sets its last known location. MapViewFragment's markers and nearest location are read from
 * its fields. Camera target and zoom are private fields of mObjMap, read by reflection. openMap
 * waits for nearestLocation, so it only serves tests that have a fix.
 */
package com.tortenix.optimusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Dialog;
import android.content.*;
import android.location.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.model.*;
import com.tortenix.optimusmobile.model.LocationsModel.MrMikesLocation;
import com.tortenix.rammp.mrmikes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Map;

/** Issue 11: the map of stubs/data/sites/www.restaurant.example/locations.json. */
@RunWith(RobolectricTestRunner.class)
public class LocationsMapTest {

	@Test
	public void mapShowsLocationsNearestFirstWithDetailsAndFilter() {
		MainActivity activity = AppRunner.start();
		fix(activity, LocationManager.GPS_PROVIDER, 49.2690, -123.1550, 1000); // in Kitsilano
		MapViewFragment map = openMap(activity);
		// Every stub location gets a marker.
		assertEquals(5, map.mLocationMarkerMap.size());
		// The camera goes to the nearest location, not to the user's position.
		assertCamera(map, 49.2681, -123.1559);
		assertEquals(11f, (float) getField(map.mObjMap, "mCameraZoom"), 0);

		Dialog popup = openPopup(activity, map, "Burnaby Metrotown");
		assertEquals("Burnaby Metrotown", text(popup, R.id.tvHeading));
		assertEquals("4700 Kingsway, Burnaby, BC V5H 4M1", text(popup, R.id.tvAddress));
		assertEquals("Mon-Sun 10:00am - 9:00pm", text(popup, R.id.tvHours));
		popup.findViewById(R.id.btPhone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// Action and data are joined so one assertion checks both.
		assertEquals(Intent.ACTION_CALL + " tel:604-555-0120", call.getAction() + " " + call.getData());

		shadowOf(activity).clickMenuItem(R.id.location_filter);
		AppRunner.waitFor(() -> filter(activity) != null && filter(activity).getView() != null);
		// The filter opens with position 1 selected.
		assertEquals(1, filter(activity).position);
		ListView rows = (ListView) filter(activity).getView().findViewById(R.id.location_list);
		View calgary = rows.getAdapter().getView(4, null, rows);
		assertEquals("Calgary Beltline", ((TextView) calgary.findViewById(R.id.mHeading)).getText().toString());
		// Tapping a row closes the filter and moves the camera to that location.
		rows.performItemClick(calgary, 4, 4);
		AppRunner.waitFor(() -> filter(activity) == null);
		assertCamera(map, 51.0377, -114.0878);
	}

	@Test
	public void nearestLocationIsToTheNewestFixOfTheEnabledProviders() {
		MainActivity activity = AppRunner.start();
		fix(activity, LocationManager.GPS_PROVIDER, 51.04, -114.09, 1000); // Calgary
		// The network fix is newer (2000 against 1000), so Burnaby is nearest.
		fix(activity, LocationManager.NETWORK_PROVIDER, 49.23, -123.00, 2000); // Burnaby
		assertCamera(openMap(activity), 49.2276, -123.0004);
		// Leaving and reopening the map makes it look up the position again.
		AppRunner.openMenuFeature(activity, 1);
		location(activity).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With network disabled only the GPS fix in Calgary counts.
		assertCamera(openMap(activity), 51.0377, -114.0878);

		// with no fix at all the locations are still marked
		AppRunner.openMenuFeature(activity, 1);
		location(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppRunner.openMenuFeature(activity, 25);
		// openMap is not used here, since it waits for a nearestLocation that stays null.
		MapViewFragment map = (MapViewFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag);
		AppRunner.waitFor(() -> map.mLocationMarkerMap.size() == 5);
		assertNull(map.nearestLocation);
	}

	@Test
	public void directionsStartFromTheUserOnlyWithAFix() {
		MainActivity activity = AppRunner.start();
		fix(activity, LocationManager.GPS_PROVIDER, 49.2690, -123.1550, 1000);
		MapViewFragment map = openMap(activity);
		Dialog popup = openPopup(activity, map, "Kelowna");
		popup.findViewById(R.id.btGetDirections).performClick();
		// saddr carries the fix as doubles print, so 49.2690 shows as 49.269.
		assertEquals("http://maps.google.com/maps?saddr=49.269,-123.155&daddr=49.8848,-119.4697",
				shadowOf(activity).getNextStartedActivity().getDataString());
		location(activity).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// Without a last known fix the link has only a destination.
		popup.findViewById(R.id.btGetDirections).performClick();
		assertEquals("http://maps.google.com/maps?daddr=49.8848,-119.4697",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutNetworkTheMapToastsAndTheFilterWaitsForData() {
		MainActivity activity = AppRunner.start();
		// Clears the static mObjLocation so the fragment has no locations to fall back on.
		setStaticField(MapViewFragment.class, "mObjLocation", null); // as in a new process: nothing loaded yet
		ShadowConnectivityManager network = shadowOf(
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setDefaultNetworkActive(false);
		network.setActiveNetworkInfo(null);
		AppRunner.openMenuFeature(activity, 25);
		assertEquals("No Network Available", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.location_filter);
		// The filter does not open while no location data has loaded.
		assertEquals("Data is loading", ShadowToast.getTextOfLatestToast());
		assertNull(filter(activity));
	}

	private static MapViewFragment openMap(MainActivity activity) {
		AppRunner.openMenuFeature(activity, 25);
		MapViewFragment map = (MapViewFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.currentTag);
		// Waits until the fragment has found the nearest location.
		AppRunner.waitFor(() -> map.nearestLocation != null);
		return map;
	}

	private static LocationFilterDialogFragment filter(MainActivity activity) {
		return (LocationFilterDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("locationFilter");
	}

	private static ShadowLocationManager location(Context context) {
		return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private static void fix(Context context, String provider, double lat, double lng, long time) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(time);
		location(context).setProviderEnabled(provider, true);
		location(context).setLastKnownLocation(provider, fix);
	}

	/** Taps the marker of the location, then its info window, as a user does. */
	private static Dialog openPopup(MainActivity activity, MapViewFragment map, String heading) {
		for (Map.Entry<Marker, MrMikesLocation> entry : map.mLocationMarkerMap.entrySet()) {
			// Shows the info window of each marker whose heading matches.
			if (entry.getValue().mHeading.equals(heading)) {
				entry.getKey().showInfoWindow();
			}
		}
		View infoWindow = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// Follows first children down to a leaf, taken as the info window, whose click opens the
		// popup dialog.
		while (infoWindow instanceof ViewGroup) {
			infoWindow = ((ViewGroup) infoWindow).getChildAt(0);
		}
		infoWindow.performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void assertCamera(MapViewFragment map, double lat, double lng) {
		LatLng target = getField(map.mObjMap, "mCameraTarget");
		// Compared as text, so "49.2681,-123.1559" must match digit for digit.
		assertEquals(lat + "," + lng, target.latitude + "," + target.longitude);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
