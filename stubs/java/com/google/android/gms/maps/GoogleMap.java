/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap, which cannot be had here.
 * Written from the app's calls only: a map that makes markers, holds its camera position and
 * draws no tiles.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of one SupportMapFragment. Camera moves take effect at once, and the info window of a shown marker is a text view in the fragment's view; a tap on it goes
 * to the OnInfoWindowClickListener.
 */
public class GoogleMap {

	/** Called when the user taps the info window of a marker. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Told when a camera move has finished or was cancelled; the app passes none. */
	public interface CancelableCallback {
	}

	private LatLng mCameraTarget;
	private float mCameraZoom;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private Marker mInfoWindowMarker;
	private TextView mInfoWindowView;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/**
	 * Moves the camera to the update's target and zoom. Nothing is drawn in between, so the move
	 * is done at once.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// Duration and callback are ignored here; Google's map animates over durationMs and then
		// calls the callback's onFinish.
		mCameraTarget = update.target;
		mCameraZoom = update.zoom;
	}

	/**
	 * Shows the info window of the given marker (what a tap on a marker does), replacing the one
	 * shown before.
	 */
	public void showInfoWindow(Marker marker) {
		mInfoWindowMarker = marker;
		updateInfoWindowView();
	}

	/**
	 * Called by the fragment when it makes its view: the info window is shown in this text view.
	 */
	void setInfoWindowView(TextView view) {
		mInfoWindowView = view;
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInfoWindowMarker != null && mInfoWindowClickListener != null) {
						mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
					}
				}
			});
			updateInfoWindowView();
		}
	}

	private void updateInfoWindowView() {
		if (mInfoWindowView == null) {
			return;
		}
		if (mInfoWindowMarker == null) {
			mInfoWindowView.setVisibility(View.GONE);
		} else {
			String text = mInfoWindowMarker.getTitle();
			if (mInfoWindowMarker.getSnippet() != null) {
				text = text + "\n" + mInfoWindowMarker.getSnippet();
			}
			mInfoWindowView.setText(text);
			mInfoWindowView.setVisibility(View.VISIBLE);
		}
	}
}
