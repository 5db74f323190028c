package com.tortenix.optimusmobile.presenter.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.optimusmobile.model.LocationsModel;
import com.tortenix.rammp.mrmikes.R;

/**
 * Adapter that shows each location's heading and address in a custom row
 * instead of the default TextView
 */
public class LocationFilterAdapter extends ArrayAdapter<LocationsModel.MrMikesLocation> {
	public LocationFilterAdapter(Context context, LocationsModel.MrMikesLocation[] mrMikesLocationList) {
		// Resource id 0 is passed because getView inflates its own row layout. The array becomes
		// the adapter's item list.
		super(context, 0, mrMikesLocationList);
	}
	
	/**
	 * This is a class that has all views we may need to use inside
	 * the row
	 */
	private static class ViewHolder {
		TextView mHeading;
		TextView mAddress;
	}

	/**
	 * Builds the row for a location
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent without attaching, so the row gets the parent's layout
			// params. The ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.row_map_location, parent, false);
			viewHolder.mHeading = (TextView) convertView.findViewById(R.id.mHeading);
			viewHolder.mAddress = (TextView) convertView.findViewById(R.id.mAddress);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Get the data item for this position
		LocationsModel.MrMikesLocation item = getItem(position);
		// Populate the data into the template view using the data object
		if (item != null) {
			viewHolder.mHeading.setText(item.mHeading);
			// Multi-line addresses are flattened to one line, so "12 Main St\nCity" becomes "12
			// Main St, City". mAddress must not be null here.
			viewHolder.mAddress.setText(item.mAddress.replaceAll("\n", ", "));
		}
		// Return the completed view to render on screen
		return convertView;
	}
}
