/*
 * Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment, which cannot be had
 * here. Written from the app's calls only: a support-library fragment whose view is a plain
 * frame (no map tiles) and whose GoogleMap holds markers and the camera.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * The map shown by this fragment; the same object for the fragment's whole life.
	 */
	public GoogleMap getMap() {
		// Never null here; Google's getMap returns null until the fragment's view is ready or when
		// Play services are missing.
		return mMap;
	}

	/**
	 * A plain light frame standing for the map, with the info window of the shown marker as a
	 * text view at its centre.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));

		TextView infoWindow = new TextView(getActivity());
		infoWindow.setBackgroundColor(Color.WHITE);
		infoWindow.setTextColor(Color.BLACK);
		infoWindow.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		infoWindow.setPadding(padding, padding, padding, padding);
		mapView.addView(infoWindow, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mMap.setInfoWindowView(infoWindow);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		mMap.setInfoWindowView(null);
		super.onDestroyView();
	}
}
