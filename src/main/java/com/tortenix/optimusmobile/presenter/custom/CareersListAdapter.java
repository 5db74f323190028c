/*
 * Turns a list of jobs into rows for one careers tab and opens a detail activity for the tapped
 * job. The list is the caller's own ArrayList, read directly by getCount and getView, so changes
 * the caller makes to it show when the list redraws. A job whose emptyList is set is drawn as a
 * message row: the city is hidden and the row stops taking clicks.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortenix.optimusmobile.CareersDetailActivity;
import com.tortenix.optimusmobile.model.CareersModel;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

/**
 * <pre>
 * Shows the jobs of one careers tab, one row per job with its title and city.
 * Tapping a job opens CareersDetailActivity with the job's page and title.
 * A job that carries only emptyList is the placeholder CareersFragment adds to
 * an empty tab: its row shows that message and opens nothing.
 * </pre>
 */
public class CareersListAdapter extends BaseAdapter {

	Activity activity;
	/**
	 * Kept as passed, so jobs the fragment adds to the list later also show.
	 */
	ArrayList<CareersModel.Jobs> jobs;

	/**
	 * argJobs must not be null, because getCount calls size on it directly.
	 */
	public CareersListAdapter(Activity argActivity, ArrayList<CareersModel.Jobs> argJobs) {
		activity = argActivity;
		jobs = argJobs;
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout params of the XML root are not applied.
			convertView = inflater.inflate(R.layout.careers_list_item, null);
		}

		TextView textViewTitle = (TextView) convertView.findViewById(R.id.careersTextViewJobTitle);
		TextView textViewCity = (TextView) convertView.findViewById(R.id.careersTextViewJobCity);

		final CareersModel.Jobs job = jobs.get(position);

		// emptyList alone decides what kind of row this is; when it is set, the job's other fields
		// are ignored.
		if (job.emptyList != null) {
			// Placeholder row of an empty tab.
			textViewTitle.setText(job.emptyList);
			textViewCity.setVisibility(View.GONE);
			// Both the listener and clickability are reset, because a recycled view may have been
			// a job row, and setOnClickListener(null) alone leaves the view clickable.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			textViewTitle.setText(job.jobTitle);
			textViewCity.setText(job.jobCity);
			// Made visible again, since a recycled placeholder row had hidden it.
			textViewCity.setVisibility(View.VISIBLE);
			// Set on every call, so that a recycled row opens the job now at its position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CareersDetailActivity.class);
					// The extra keys are string resources, so the receiving activity must read
					// them with the same resource ids.
					intent.putExtra(activity.getString(R.string.bundle_tag_webview_url), job.jobURL);
					intent.putExtra(activity.getString(R.string.careers_title_key), job.jobTitle);
					activity.startActivity(intent);
				}
			});
		}

		return convertView;
	}
}
