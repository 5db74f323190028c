package com.tortenix.optimusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.model.JsonStructureBlogItemAdapter;
import com.tortenix.optimusmobile.presenter.asynctask.BlogListPopulateTask;
import com.tortenix.optimusmobile.presenter.custom.BlogItemAdapter;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.interfaces.BlogAsyncTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.PreferenceStorage;
import com.tortenix.optimusmobile.presenter.utilities.Utils;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * This class handles the functionality of parsing blog data received from URL
 * and   then display onto its ListView set on BlogFragment. And also initiates
 * a  pull  to refresh on the ListView  which  is set on BlogFragment class to
 * reload blog data.
 * This Fragment class is used to show all updated blog data to Content  Screen
 * of the application from the Web Site.
 * </pre>
 */
public class BlogFragment extends CustomFragment {
	PullToRefreshListView blogsListView;
	int count;
	private BlogListPopulateTask taskPopulateBlogList;
	private BlogItemAdapter adapter;
	PreferenceStorage prefs;
	Gson gson;
	/**
	 * <pre>
	 *  Empty blogfragment construcor to be invoked as default.
	 * </pre>
	 */
	public BlogFragment(){}
	
	/**
	 * <pre>
	 * @param mainActivity This is the instance of activity 
	 * Constructor to be used while creating a blog fragment instance.
	 * </pre>
	 */
	public BlogFragment(Activity mainActivity) {
		// With the no-arg constructor, prefs is set when the view is created.
		super();
		prefs = new PreferenceStorage(mainActivity);
	}
	
	/**
	 * <pre>
	 * This method inflates the blog layout and fills the list either from the
	 * cached blog data or by downloading it. It also sets the pull to refresh
	 * listener which reloads recent posts or loads more posts.
	 * Params: Layout inflator , View group  and a bundle object.
	 * Return: View
	 * </pre>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(this.getActivity());
		EasyTracker.getTracker().trackView("Blog_page");
		View view = inflater.inflate(R.layout.blog_fragment, container,	false);
		blogsListView = (PullToRefreshListView) view.findViewById(R.id.blogListViewPullToRefresh);
		blogsListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		gson = new Gson();
		prefs = new PreferenceStorage(getActivity());
		try{
		// An empty cache triggers a download. Otherwise the cached list is shown without using the
		// network.
		if(prefs.getData(getActivity().getString(R.string.blog_data_key), "").length() ==0)
		{
			if(Utils.isNetworkAvailable(getActivity())){
				count=GenericConstants.config.blog.initCount;
				// count is appended to the base URL as text. For example, an initCount of 10 gives
				// urls[0] followed by "10".
				String url= GenericConstants.config.blog.urls[0]+GenericConstants.config.blog.initCount;
				startAsyncTask(url, true,true);
			}else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
			}
			
		}
		else {
			// Reset so that pulling up continues from initCount.
			count=GenericConstants.config.blog.initCount;
			adapter=new BlogItemAdapter(getActivity(), gson.fromJson(prefs.getData(getActivity().getString(R.string.blog_data_key), ""), JsonStructureBlogItemAdapter.class));
			blogsListView.setAdapter(adapter);
		}
			// Set in both branches, but skipped if anything above throws.
			blogsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(Utils.isNetworkAvailable(getActivity())){
						// Pulling down restarts at initCount, and the result replaces the cache
						// because isMostRecent is true.
						count=GenericConstants.config.blog.initCount;
						String urlRecent= GenericConstants.config.blog.urls[0]+GenericConstants.config.blog.initCount;
						startAsyncTask(urlRecent, true,false);		
					}
				    else{
						// onRefreshComplete must be called when no task starts, or the refresh
						// indicator stays visible.
						blogsListView.onRefreshComplete();
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(Utils.isNetworkAvailable(getActivity())){
						// Each pull-up requests a larger total rather than a next page. For
						// example, with initCount 10 and incrementCount 5, count goes to 15, then
						// 20. The new adapter replaces the whole list.
						count=count+GenericConstants.config.blog.incrementCount;
						String urlRecent= GenericConstants.config.blog.urls[0]+count;

						startAsyncTask(urlRecent, false,false);
					}
					else{
						blogsListView.onRefreshComplete();
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.NetworkNotAvaliable), Toast.LENGTH_LONG).show();
					}
				}
			});
		}catch(NullPointerException e){
		e.printStackTrace();
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}catch(JsonParseException e){
			e.printStackTrace();
		}
			
		return view;
	}

	/**
	 * <pre>
	 * This  method  dismisses the progress dialog and cancels a running blog
	 * download task before pausing.
	 * Return: void
	 * </pre>
	 */
	@Override
	public void onPause() {
		// Cancel the running download and dismiss its dialog so neither outlives the paused
		// screen.
		if(taskPopulateBlogList!=null){
			if(taskPopulateBlogList.progressDialog!=null)
				taskPopulateBlogList.progressDialog.dismiss();
			taskPopulateBlogList.cancel(true);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Downloads the blog list from the given URL and shows it; the most recent
	 * posts are also cached in the preferences.
	 */
	public void startAsyncTask(String url,final boolean isMostRecent,boolean isFirstTime){
		try{
			taskPopulateBlogList=new BlogListPopulateTask(getActivity(),url,new BlogAsyncTaskListener() {
				@Override
				public void onTaskComplete(Object dataModel) {
					try{
						if(dataModel!=null){
							adapter=new BlogItemAdapter(getActivity(), (JsonStructureBlogItemAdapter)dataModel);
							blogsListView.setAdapter(adapter);
							// Only the first page is cached. Pull-up results are shown but never
							// saved.
							if(isMostRecent)
							prefs.saveData(getActivity().getString(R.string.blog_data_key), gson.toJson(dataModel));
						}
						// Called whether or not data arrived, to stop the refresh indicator.
						blogsListView.onRefreshComplete();
					}catch(NullPointerException e){
						e.printStackTrace();
						// Also reached when getActivity returns null after detach. The indicator
						// is still stopped.
						blogsListView.onRefreshComplete();
					}
				}
			},isFirstTime);
			taskPopulateBlogList.execute();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
				
	}

	@Override
	public void shareViaTwitter() {}

	@Override
	public void shareViaFacebook() {}

	@Override
	public void shareViaEmail() {}

	@Override
	public void shareViaLinkedIn() {}
}
