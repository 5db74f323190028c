/*
 * Shows locations on a Google map. onCreateView attaches a SupportMapFragment and, when a network
 * is connected, starts an async download. The download's JSON is parsed into the static
 * mObjLocation and then drawn by loadMarkers on the UI thread. loadMarkers adds a marker for each
 * location and records each marker's entry in mLocationMarkerMap. It then moves the camera to the
 * location nearest the user. Tapping a marker's info window opens a dialog with call and
 * directions buttons, and the filter dialog recentres the camera through locateMrMikeLocation,
 * which needs the data loaded first.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tortenix.optimusmobile.model.LocationsModel;
import com.tortenix.optimusmobile.model.LocationsModel.MrMikesLocation;
import com.tortenix.optimusmobile.presenter.asynctask.locationAsyncTask;
import com.tortenix.optimusmobile.presenter.custom.CustomMapFragment;
import com.tortenix.optimusmobile.presenter.interfaces.locationTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.rammp.mrmikes.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

/*
 * This fragment is responsible for handling the map view and the
 * locations shown on it.
 */
@SuppressLint("ValidFragment")
public class MapViewFragment extends CustomMapFragment {
	/**
	 * Null until loadMarkers fetches it, and null again after onDestroyView; locateMrMikeLocation
	 * checks it before moving the camera.
	 */
	public GoogleMap mObjMap;
	protected View mParentView;
	protected PopupWindow mPopUpView;
	/**
	 * Static, so the parsed list outlives this fragment and is shared by every instance; each
	 * completed download replaces it.
	 */
	private static LocationsModel mObjLocation;
	private SupportMapFragment objFragment;
	/**
	 * Lets the info-window listener turn a tapped marker back into its location entry; loadMarkers
	 * fills it with one entry per added marker.
	 */
	protected HashMap<Marker, MrMikesLocation> mLocationMarkerMap = new HashMap<Marker, MrMikesLocation>();
	protected LatLng nearestLocation;
	/**
	 * previousPosition is the list index handed to the filter dialog as its starting selection.
	 */
	int previousPosition,id;
	float zoomLevel;

	public MapViewFragment() {
		super();
	}

	public MapViewFragment(MainActivity mainActivity) {
		super(mainActivity);
		new PreferenceStorage(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With no container there is nothing to inflate into, so no view is made and no download
		// starts.
		if (container == null) {
			return null;
		}

		// Inflate the mapviewView layout

		mParentView = inflater.inflate(R.layout.contact_mapview_fragment,
				container, false);
		FragmentManager fm = getFragmentManager();
		// Reuses a map fragment already registered under R.id.map; onDestroyView removes it, so
		// after the view is rebuilt a new one is created and committed here.
		objFragment =(SupportMapFragment) fm
				.findFragmentById(R.id.map);
		if (	objFragment == null) {
			objFragment = SupportMapFragment.newInstance();
			 fm.beginTransaction().replace(R.id.map,
			 		objFragment).commit();
		}

		// Without a connected network the map stays empty until the fragment's view is created
		// again.
		if (isConnectingToInternet()) {
			getLocationsFromServer();
		} else {
			Toast.makeText(getActivity(), "No Network Available",
					Toast.LENGTH_LONG).show();
		}

		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.setContext(getActivity());
		Tracker tracker = EasyTracker.getTracker();
		// Send manual pageview
		tracker.trackView("Executive_page");

		return mParentView;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; returns false if the service is
	 * missing, reports no networks, or none is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	public void showPopUpWindow(MrMikesLocation objLocation) {
		// Final copy so the click listeners below can still reach the location after this method
		// returns.
		final MrMikesLocation obj = objLocation;
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.marker);
		TextView heading = (TextView) dialog.findViewById(R.id.tvHeading);
		heading.setText(objLocation.mHeading);
		TextView address = (TextView) dialog.findViewById(R.id.tvAddress);
		address.setText(objLocation.mAddress);
		TextView hours = (TextView) dialog.findViewById(R.id.tvHours);
		hours.setText(objLocation.mOperationHours);
		Button phoneNumber = (Button) dialog.findViewById(R.id.btPhone);
		phoneNumber.setText(objLocation.mPhoneNumber);
		phoneNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				call(obj.mPhoneNumber);
			}
		});
		Button getDirect = (Button) dialog.findViewById(R.id.btGetDirections);
		getDirect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDirections(obj.mObjLatLong.mLatitude,
						obj.mObjLatLong.mLongitude);
			}
		});
		dialog.show();
	}

	/**
	 * Any exception in here, such as a map that is not ready or no user fix, is printed and ends
	 * the method. The later steps (nearest location, zoom, camera) are then skipped, while markers
	 * already added stay on the map.
	 */
	public void loadMarkers() {
		try {
			mObjMap = objFragment.getMap();
			mObjMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
				public void onInfoWindowClick(Marker key) {
					MrMikesLocation currLocation = mLocationMarkerMap
							.get(key);
					showPopUpWindow(currLocation);
				}
				
			});
			// The user's fix comes from GPSTracker; when it is null, no distances are recorded.
			GPSTracker gps = new GPSTracker(getActivity());
			Location userCurrentLocation = gps.getLocation();
			// Keyed by distance in metres, so two locations at exactly the same distance share one
			// key and the later one wins.
			HashMap<Float, LatLng> listOfDistance = new HashMap<Float, LatLng>();
			TreeMap<Float, LatLng> sortedListOfDistance = new TreeMap<Float, LatLng>(
					listOfDistance);
			for (int index = 0; index < mObjLocation.mListLocations.length; index++) {
				LatLng currLocation = new LatLng(
						mObjLocation.mListLocations[index].mObjLatLong.mLatitude,
						mObjLocation.mListLocations[index].mObjLatLong.mLongitude);

				Location locationOfCurrentMrMikeObject = new Location("");
				locationOfCurrentMrMikeObject
						.setLatitude(mObjLocation.mListLocations[index].mObjLatLong.mLatitude);
				locationOfCurrentMrMikeObject
						.setLongitude(mObjLocation.mListLocations[index].mObjLatLong.mLongitude);

				// Without a fix of the user there are no distances, only markers.
				if (userCurrentLocation != null) {
					Float distanceOfMrMikeLocations = userCurrentLocation
							.distanceTo(locationOfCurrentMrMikeObject);

					listOfDistance.put(distanceOfMrMikeLocations, currLocation);
					// The TreeMap orders the keys, so firstKey() below is the shortest distance;
					// with no locations or no fix it throws and the catch ends the method.
					sortedListOfDistance.putAll(listOfDistance);
				}
				Marker currMarker = mObjMap.addMarker(new MarkerOptions()
						.title(mObjLocation.mListLocations[index].mHeading)
						.snippet(
								mObjLocation.mListLocations[index].mPhoneNumber)
						.position(currLocation).flat(true));

				mLocationMarkerMap.put(currMarker,
						mObjLocation.mListLocations[index]);
			}
			// Example: distances 120.5 and 80.0 give firstKey 80.0, so nearestLocation is the
			// LatLng stored under 80.0.
			nearestLocation = listOfDistance.get(sortedListOfDistance
					.firstKey());

			// Gives the filter dialog the nearest location as its first selection.
			previousPosition = getPositionForNearestLocation();

			// Kept in a field so locateMrMikeLocation zooms to the same level; it stays 0 if this
			// line is never reached.
			zoomLevel = mObjLocation.mZoomLevel;
			mObjMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					nearestLocation, zoomLevel), 2000, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void getLocationsFromServer() {

		// The listener parses the data when the task completes and hands drawing to the UI thread;
		// drawing is skipped if the fragment has been detached by then.
		locationAsyncTask locationTask = new locationAsyncTask(getActivity(),
				new locationTaskListener() {

					@Override
					public void onTaskComplete(String data) {
						Gson gson;
						try {
							gson = new Gson();
							mObjLocation = gson.fromJson(data,
									LocationsModel.class);
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadMarkers();
									}
								});
							}
						} catch (JsonParseException e) {
							// Bad JSON leaves mObjLocation as it was and nothing new is drawn.
							e.printStackTrace();
						}

					}
				});
		locationTask.execute();
	}

	public void call(String number) {
		// ACTION_CALL starts the call at once instead of opening the dialer, and it needs the
		// call-phone permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}
	public void getDirections(double dLat, double dLong) {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing false lets a disabled provider be chosen. Its last fix may be null, which falls
		// through to the destination-only branch.
		String provider = locationManager.getBestProvider(criteria, false);
		Location userCurrentLocation = locationManager.getLastKnownLocation(provider);
		/* If the current location is available */
		if (userCurrentLocation != null) {
			double cLat = userCurrentLocation.getLatitude();
			double cLong = userCurrentLocation.getLongitude();
			// Example: a fix at 1.5,2.5 and a target at 3.5,4.5 give saddr=1.5,2.5&daddr=3.5,4.5.
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr="
							+ cLat
							+ ","
							+ cLong
							+ "&daddr="
							+ dLat
							+ ","
							+ dLong));
			startActivity(intent);

		}
		/* If current location is not available only the destination is given */
		else {
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr="
							+ dLat
							+ ","
							+ dLong));
			startActivity(intent);
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	@Override
	public void shareViaTwitter() {
		
	}

	@Override
	public void shareViaFacebook() {
		
	}

	@Override
	public void shareViaEmail() {
		
	}

	@Override
	public void shareViaLinkedIn() {
		
	}
	
	

	@Override
	public void onDestroyView() {
		// Removing the child map fragment makes the next onCreateView create a fresh one. Clearing
		// mObjMap stops later camera moves on the destroyed map.
		SupportMapFragment mapFragment =   (SupportMapFragment)
			      getFragmentManager().findFragmentById(R.id.map);
			    if (mapFragment != null) 
			        try {
			            getFragmentManager().beginTransaction().remove(mapFragment).commit();

			        } catch (Exception e) {
			            e.printStackTrace();
			        }

			    mObjMap = null;
					super.onDestroyView();
	}


	@Override
	public void getLocationFilter() {
		//overriden method
		if (mObjLocation != null && mObjLocation.mListLocations!=null && mObjLocation.mListLocations.length > 0) {
			// The dialog subclass reports its final selection when its view is destroyed. Its
			// inherited position moves the camera to that entry and is kept in previousPosition as
			// the next starting choice.
			LocationFilterDialogFragment locationFilterDialogFragment = new LocationFilterDialogFragment(
					mObjLocation.mListLocations, previousPosition) {
				@Override
				public void onDestroyView() {
					super.onDestroyView();
					locateMrMikeLocation(position);
					previousPosition = position;

				}
			};
			locationFilterDialogFragment.show(getFragmentManager(),
					"locationFilter");
		} else {
			// Shown while no locations have been parsed yet, including after a failed or empty
			// response.
			Toast.makeText(getActivity(), "Data is loading", Toast.LENGTH_LONG)
					.show();
		}

	}
	/**
	 * Finds the index of the entry whose coordinates exactly equal nearestLocation; they match
	 * because nearestLocation was built from those same doubles. Falls back to 0 when nothing
	 * matches.
	 */
	private int getPositionForNearestLocation(){
		int position=0;

		for (MrMikesLocation mrMike : mObjLocation.mListLocations) {
			if (mrMike.mObjLatLong.mLatitude == nearestLocation.latitude
					&& mrMike.mObjLatLong.mLongitude == nearestLocation.longitude) {
				position = Arrays.asList(
						mObjLocation.mListLocations).indexOf(mrMike);
				break;
			}
		}
		return position;

	}
	public void locateMrMikeLocation(int position) {
		// position must be a valid index into the current list, since it indexes mObjLocation
		// directly.
		MrMikesLocation currentItem = mObjLocation.mListLocations[position];
		LatLng latLong = new LatLng(currentItem.mObjLatLong.mLatitude,
				currentItem.mObjLatLong.mLongitude);
		if (mObjMap != null) {
			mObjMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong,
					zoomLevel), 2000, null);
		}

	}

}
