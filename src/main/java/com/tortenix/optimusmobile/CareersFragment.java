/*
 * Lists job postings from the careers config in a pull-to-refresh list, split into two tabs by
 * city. onActivityCreated wires the tab buttons and starts a fetch. Pulling the list starts
 * another fetch with the dirty flag set, or shows a no-network toast when offline. Each fetch
 * resolves the URLs from GenericConstants.config and runs a PhotosNewsCareersATask. Its completion
 * callback rebuilds both job lists and adapters, then redisplays whichever tab the two boolean
 * flags mark. onPause cancels a running task and dismisses its progress dialog.
 */
package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.CareersModel;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.asynctask.PhotosNewsCareersATask;
import com.tortenix.optimusmobile.presenter.custom.CareersListAdapter;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.interfaces.AsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;

public class CareersFragment extends CustomFragment  {
	
	//================================================================================
    // Constructor
    //================================================================================
	
	public CareersFragment() {
		
	}
	
	/**
	 * Passes the host activity to CustomFragment; the no-argument constructor above does not.
	 */
	public CareersFragment(Activity mainActivity) {
		super(mainActivity);
	}
	
	//================================================================================
    // Properties
    //================================================================================
	
	private PhotosNewsCareersATask task;
	/**
	 * Rebuilt on each completed fetch and null until the first one finishes, so a tab click before
	 * then sets a null adapter on the list.
	 */
	private CareersListAdapter careersAdapterVancouver;
	private CareersListAdapter careersAdapterIndia;
	ArrayList<CareersModel.Jobs> careersIndia;
	ArrayList<CareersModel.Jobs> careersVancouver;
	private PullToRefreshListView careersListView;
	private Button careersButtonIndia;
	private Button careersButtonVancouver;
	/**
	 * Starts true, so the first completed fetch shows the Vancouver tab. The show methods always
	 * set the two flags as a pair.
	 */
	private boolean isShowingVancouverJobs = true;
	private boolean isShowingIndiaJobs;
	/**
	 * Resolved from config by prepareURLs on every fetch, not once.
	 */
	private String[] careersURL;

	//================================================================================
    // Activity Lifecycle
    //================================================================================
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(getActivity());
		Tracker tracker = EasyTracker.getTracker();

		 tracker.trackView("Career_page");
		View view = inflater.inflate(R.layout.careers_fragment, container, false);
		
		careersListView = (PullToRefreshListView)view.findViewById(R.id.careersListViewPullToRefresh);
		careersButtonIndia = (Button)view.findViewById(R.id.careersButtonIndiaJobs);
		careersButtonVancouver = (Button)view.findViewById(R.id.careersButtonVancouverJobs);
		
		careersListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offline, the spinner must be stopped here, because no task will run to call
				// onRefreshComplete.
				if(Utils.isNetworkAvailable(getActivity())){
					// Re-fetching data from Server
					startTask(true); // isDirty = true
				} else {
					// Showing No Internet Available message
					careersListView.onRefreshComplete();
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created once, before any fetch; each callback clears and refills these same list
		// objects.
		careersIndia = new ArrayList<CareersModel.Jobs> ();
		careersVancouver = new ArrayList<CareersModel.Jobs> ();
		
		careersButtonVancouver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowingVancouverJobs = true;
				isShowingIndiaJobs = false;
				showVancouverJobs();
			}
		});
		
		careersButtonIndia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowingIndiaJobs = true;
				isShowingVancouverJobs = false;
				showIndiaJobs();
			}
		});
		
		// The first load passes false, while a pull refresh passes true.
		startTask(false); // isDirty = false
	}
	
	//================================================================================
    // Asynchronous Task
    //================================================================================
	
	/** Creating instance of an PhotosNewsCareersATask then passing results into CareersListAdapter */
	private void startTask(boolean argDirtyBit ) {
		try {
			// Extracting data from configuration
			prepareURLs();
			
			// Async task & event listener
			task = new PhotosNewsCareersATask(getActivity(), getString(R.string.careers_data_key), CareersModel[].class, careersURL, null, argDirtyBit, new AsyncTaskListener() {
				
				@Override
				public void onTaskComplete(Object[] dataModelArray) {
					// Only the first CareersModel in the result is read.
					CareersModel[] careers = (CareersModel[]) dataModelArray;
					careersVancouver.clear();
					careersIndia.clear();
					// Jobs whose jobCity equals "Vancouver" in any letter case go to the Vancouver
					// list, and every other city goes to the India list. For example, the cities
					// Vancouver, Delhi and VANCOUVER give two Vancouver jobs and one India job.
					for(int i=0 ;i < careers[0].jobs.length ; i++)
					{
						if (careers[0].jobs[i].jobCity.equalsIgnoreCase("Vancouver"))
						{
							careersVancouver.add(careers[0].jobs[i]);
						}
						else {
								careersIndia.add(careers[0].jobs[i]);
							}	
					}
			 		careersAdapterVancouver = new CareersListAdapter(getActivity(), careersVancouver);
						careersAdapterIndia = new CareersListAdapter(getActivity(), careersIndia);
					// An empty list gets one placeholder Jobs whose only set field is emptyList,
					// holding the no-jobs text. It is added to the same list object the adapter
					// was just given.
					if(careersIndia.size()==0)
					{	
						CareersModel.Jobs job = (new CareersModel()).new Jobs();
						job.emptyList = getString(R.string.string_no_jobs);
						careersIndia.add(job);
					}
					if(careersVancouver.size()==0)
					{
						CareersModel.Jobs job = (new CareersModel()).new Jobs();
						job.emptyList = getString(R.string.string_no_jobs);
						careersVancouver.add(job);

					}
						// Redisplays the tab the user last chose, so a refresh does not switch
						// tabs.
						if(isShowingVancouverJobs)
							showVancouverJobs();
						else
							showIndiaJobs();
					
					careersListView.onRefreshComplete();
				}
			}, 1, true);
			// A NullPointerException while preparing or starting the task is caught here.
			// Exceptions thrown later inside the callback are outside this try.
			task.execute();
		} catch(NullPointerException e) { e.printStackTrace(); }
	}
	
	//================================================================================
    // Helper methods
    //================================================================================
	
	private void showVancouverJobs() {
		// Sets the flags itself, so callers need not. It highlights the chosen button, clears the
		// other button's background, swaps the adapter and stops any refresh spinner.
		isShowingVancouverJobs = true;
		isShowingIndiaJobs = false;
		careersButtonVancouver.setBackgroundResource(R.drawable.careers_button1);
		careersButtonIndia.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		careersListView.setAdapter(careersAdapterVancouver);
		careersListView.onRefreshComplete();
	}
	
	private void showIndiaJobs() {
		isShowingIndiaJobs = true;
		isShowingVancouverJobs = false;
		careersButtonIndia.setBackgroundResource(R.drawable.careers_button1);
		careersButtonVancouver.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		careersListView.setAdapter(careersAdapterIndia);
		careersListView.onRefreshComplete();
	}
	
	
	private  void prepareURLs() {
		try {
			// A NullPointerException here means the config or its careers section is absent. The
			// activity is closed after a toast, and startTask still goes on to build the task with
			// careersURL unchanged.
			careersURL  = GenericConstants.config.careers.urls;
		} catch(NullPointerException e) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.string_invalid_config), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}
	
	//================================================================================
    // Untouched Methods
    //================================================================================
	
	@Override
	public void shareViaTwitter() {
		
	}

	/**
	 * The four share hooks do nothing for this screen.
	 */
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
	public void onPause() {
		super.onPause();
		// task is null until the first startTask. cancel(true) asks for a running fetch to be
		// interrupted.
		if (task != null) {
			
			if(task.progressDialog != null)	task.progressDialog.dismiss();
			
			task.cancel(true);
		}
	}


	@Override
	public void onResume() {
		// Ends a pull-refresh spinner left showing, for example when onPause cancelled the task
		// before its callback ran.
		if(careersListView.isRefreshing())
			careersListView.onRefreshComplete();
		super.onResume();
	}
	
}
