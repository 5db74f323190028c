/*
 * Presents locations in a dialog with a footer cancel button and records the picked row in
 * position. The location array and starting position come in through the constructor, so reading
 * position after dismissal gives the pick, or the starting value if the dialog was cancelled.
 */
package com.tortenix.optimusmobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.LocationsModel;
import com.tortenix.optimusmobile.presenter.custom.LocationFilterAdapter;
import com.tortenix.rammp.mrmikes.R;

/**
 * Dialog listing locations. The tapped row's index is kept in position, and the dialog closes on a
 * tap or on cancelButton.
 */
public class LocationFilterDialogFragment extends DialogFragment implements
		View.OnClickListener {

	protected LocationsModel.MrMikesLocation[] mrmikesLocations;
	protected int position;

	public LocationFilterDialogFragment(LocationsModel.MrMikesLocation[] mListLocations,
			int position) {
		mrmikesLocations = mListLocations;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.location_filter_fragment,
				container, false);

		ListView locationListView = (ListView) rootView
				.findViewById(R.id.location_list);
		
		//cancelButton dialog button. set position back as last time.
		View footerView = inflater.inflate(R.layout.location_filter_footer, locationListView, false);
        // The footer is added before setAdapter, an order older Android ListView versions require.
        locationListView.addFooterView(footerView);
        Button cancelButton = (Button) footerView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        
        
		LocationFilterAdapter listAdapter = new LocationFilterAdapter(this
				.getActivity(), mrmikesLocations);
		locationListView.setAdapter(listAdapter);
		// The title is set before its TextView is looked up, and the colours below go on the
		// dialog's own title view.
		getDialog().setTitle("Select Location");
		
		TextView title = (TextView) getDialog().findViewById(android.R.id.title);
		 title.setBackgroundColor(Color.WHITE);
		 title.setTextColor(Color.BLACK);

		locationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The listener parameter shadows the field, hence the qualified name; the
						// stored value is the ListView position, with 0 for the first location
						// since there is no header.
						LocationFilterDialogFragment.this.position = position;
						getDialog().dismiss();
					}
				});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			// cancelButton leaves position as it was: the value from the constructor or the last row
			// tapped.
	        getDialog().dismiss();
	    }
	}
}
