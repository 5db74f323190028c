/*
 * Abstract base for pages that answer the four share actions; each subclass implements them using
 * the inherited MainPoster. The poster is made either at construction from the activity passed in,
 * or in onAttach, so it is set once the page is attached.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.tortenix.optimusmobile.presenter.utilities.MainPoster;

/**
 * Base of the content pages shown by MainActivity. The action bar's share menu calls the four
 * share methods on whichever page is current, and each page shares its own content through the
 * poster.
 */
public abstract class CustomFragment extends Fragment {

	/**
	 * Set by the constructor that takes the hosting activity; pages that the system re-creates
	 * through the no-argument constructor get theirs when attached.
	 */
	public MainPoster poster;

	/**
	 * @param mainActivity the hosting activity; the poster shares on its behalf
	 */
	public CustomFragment(Activity mainActivity) {

		poster = new MainPoster(mainActivity);

	}

	/**
	 * Used when the system re-creates the fragment; poster is then set in onAttach.
	 */
	public CustomFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A poster that is already set is kept, so a page built with its activity keeps its first
		// poster.
		if (poster == null)
			poster = new MainPoster(activity);
	}

	public abstract void shareViaFacebook();

	public abstract void shareViaTwitter();

	public abstract void shareViaEmail();

	public abstract void shareViaLinkedIn();

}
