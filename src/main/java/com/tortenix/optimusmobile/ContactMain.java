/*
 * Hosts a contact tab and a feedback tab. Clicking a tab's button swaps a new ContactsFragment or
 * FeedbackFragment into the contactMainContact container. Each click also records the chosen tag
 * in MainActivity.fragmentTagHolderForMenu and invalidates the options menu so it is rebuilt for
 * that tab. The four share methods forward to whichever child currentFragment names.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.rammp.mrmikes.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class ContactMain extends CustomFragment {
	
	Button btnContact;
	Button btnFeedback;
	ContactsFragment fragmentContact;
	FeedbackFragment fragmentFeedback;
	/**
	 * Holds the tag of the shown tab. The share methods compare it with the contact tag and send
	 * any other value to the feedback fragment.
	 */
	String				currentFragment;
	/**
	 * Kept for the pre-Honeycomb menu refresh, which casts it to SlidingFragmentActivity, so on
	 * those versions it must be one.
	 */
	Activity 			main;
	public ContactMain(Activity activity) {
		super(activity);
		main = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.contact_main, container, false);
		final LinearLayout tabBar = (LinearLayout)view.findViewById(R.id.contactMainLinearLayoutTabsLayou);
		// The tab bar is hidden, so users do not see these buttons, but the programmatic click
		// below still selects the contact tab.
		tabBar.setVisibility(View.GONE);
		btnContact = (Button)view.findViewById(R.id.contactMainBtnContact);
		btnFeedback = (Button)view.findViewById(R.id.contactMainBtnFeedback);


		btnContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MainActivity.fragmentTagHolderForMenu = getActivity().getResources().getString(R.string.fragment_tag_contact);
				
				// invalidateOptionsMenu exists only from Honeycomb on; older versions use the
				// support call on the sliding activity instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActivity().invalidateOptionsMenu();
				else ((SlidingFragmentActivity) main).supportInvalidateOptionsMenu();
				
				// Each click builds a new fragment instance, so a child's state is not kept across
				// tab switches.
				fragmentContact = new ContactsFragment(getActivity());
				currentFragment = getActivity().getString(R.string.fragment_tag_contact);
				getFragmentManager().beginTransaction().replace(R.id.contactMainContact, fragmentContact).commit();
				btnContact.setBackgroundResource(R.drawable.absolute_button_drawable);
				btnFeedback.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		});
		// Each button's tag is the other button.
		btnContact.setTag(btnFeedback);
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.fragmentTagHolderForMenu = getActivity().getResources().getString(R.string.fragment_tag_feedback);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActivity().invalidateOptionsMenu();
				else ((SlidingFragmentActivity) main).supportInvalidateOptionsMenu();
				
				fragmentFeedback = new FeedbackFragment(getActivity());
				currentFragment = getActivity().getResources().getString(R.string.fragment_tag_feedback);
				getFragmentManager().beginTransaction().replace(R.id.contactMainContact, fragmentFeedback).commit();
				btnFeedback.setBackgroundResource(R.drawable.absolute_button_drawable);
				btnContact.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		});
		btnFeedback.setTag(btnContact);
		// Selects the contact tab at start. This sets currentFragment and fragmentContact before
		// any share call, and the share methods need both to be non-null.
		btnContact.performClick();
		return view;
	}
	@Override
	public void shareViaTwitter() {
		// compareTo returns 0 only when the strings are equal; any other value routes the call to
		// the feedback fragment.
		if (currentFragment.compareTo(getActivity().getResources().getString(R.string.fragment_tag_contact)) == 0) 
			fragmentContact.shareViaTwitter();

		else 	
			fragmentFeedback.shareViaTwitter();
	}

	@Override
	public void shareViaFacebook() {
		if (currentFragment.compareTo(getActivity().getResources().getString(R.string.fragment_tag_contact)) == 0) 
			fragmentContact.shareViaFacebook();
		else 	
			fragmentFeedback.shareViaFacebook();
	}

	@Override
	public void shareViaEmail() {
		if (currentFragment.compareTo(getActivity().getResources().getString(R.string.fragment_tag_contact)) == 0) 
			fragmentContact.shareViaEmail();
		else 	
			fragmentFeedback.shareViaEmail();
	}

	@Override
	public void shareViaLinkedIn() {
		if (currentFragment.compareTo(getActivity().getResources().getString(R.string.fragment_tag_contact)) == 0) 
			fragmentContact.shareViaLinkedIn();
		else 	
			fragmentFeedback.shareViaLinkedIn();
	}

}
