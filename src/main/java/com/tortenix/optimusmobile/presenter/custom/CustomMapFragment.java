/*
 * Abstract map fragment base whose subclasses supply the sharing actions and a location filter.
 * The Activity constructor keeps the activity and builds a MainPoster from it.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;

import com.google.android.gms.maps.SupportMapFragment;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;

public abstract class CustomMapFragment extends SupportMapFragment {
	
	public MainPoster poster;
	
	public static final int ORIENTATION_PORTRAIT = 1;

	public static final int ORIENTATION_LANDSCAPE = 2;

	Activity activity;

	public CustomMapFragment(Activity mainActivity) {

		this.activity = mainActivity;
		
		poster = new MainPoster(activity);

	}

	/**
	 * The no-argument form leaves both activity and poster null.
	 */
	public CustomMapFragment() {

	}

	public abstract void shareViaFacebook();

	public abstract void getLocationFilter();
	
	public abstract void shareViaEmail();
	
	public abstract void shareViaTwitter();
	
	public abstract void shareViaLinkedIn();
	

}
