/*
 * Shows a daily special image picked by weekday. A spinner of day names opens on today. When a
 * network is connected, DailySpecialGetData fetches JSON whose "daily_Special" array is stored and
 * bound at today's index. Choosing another day rebinds at that spinner position. Each entry
 * provides a landscape and a portrait image URL, chosen by the current orientation, and the image
 * is reloaded after a configuration change. The share actions pass a fixed page URL to the
 * inherited poster, and its errors are printed rather than thrown.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.presenter.asynctask.DailySpecialGetData;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.interfaces.DailySpecialTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment") 
public class ExecutiveInformationFragment extends CustomFragment {
	ImageView imageViewExecutiveImage;
	/**
	 * Index into dailySpecials. It is set both by the spinner and by fetch completion, and
	 * onConfigurationChanged uses it to reload the same entry.
	 */
	int currentImageIndex = 0;

	@SuppressLint("ValidFragment")
	public ExecutiveInformationFragment(FragmentActivity activity) {
		super(activity);
	}

	String dailySpecialData;
	JSONObject dailySpecialObject;
	JSONArray dailySpecials;
	JSONObject obj0;

	ImageLoader imageLoader;
	String[] specialOfferDaysOfWeek = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so dailySpecials and currentImageIndex survive recreation
		// of the activity.
		setRetainInstance(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewExecutiveInformation = inflater.inflate(
				R.layout.executive_information, container, false);
		
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Executive_page");
		
		// Locale.US yields English day names such as "Wednesday" whatever the device language, so
		// the name can be found among the spinner's string-array entries.
		SimpleDateFormat formatDay = new SimpleDateFormat("EEEE", Locale.US);
		Calendar today = Calendar.getInstance();
		String formattedDay = formatDay.format(today.getTime());
		Spinner specialOfferSpinner = (Spinner)viewExecutiveInformation. findViewById(R.id.specialOfferSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.special_offer_spinner_item,getResources().getStringArray(R.array.specialOfferDaysOfWeekSpinner));
		
		specialOfferSpinner.setAdapter(adapter);
		
		// The closed spinner uses special_offer_spinner_item, while the opened list uses this
		// layout.
		adapter.setDropDownViewResource(R.layout.daily_special_spinner_layout);
		// getPosition matches with equals and returns -1 when today's name is not among the
		// entries.
		int spinnerPosition = adapter.getPosition(formattedDay);
		specialOfferSpinner.setSelection(spinnerPosition);
		 imageViewExecutiveImage = (ImageView) viewExecutiveInformation.findViewById(R.id.executiveInformationImageExecutive);
		
		imageLoader = new ImageLoader(getActivity());
		// Without a connection no fetch runs and dailySpecials stays null. bindView then fails on
		// dailySpecials.length(), and its catch-all swallows the error.
		if (isConnectingToInternet()) {
			startAsyncTask();
			
		} else {
			Toast.makeText(getActivity(), "No Network Available",
					Toast.LENGTH_LONG).show();
		
		}
// The spinner position is used directly as the index into dailySpecials, so dailySpecials must
// list the days in the same order as the spinner entries.
specialOfferSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Storing the position lets a later orientation change reload the day the user picked.
		currentImageIndex = position;
		bindView(position);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
});		

		return viewExecutiveInformation;
	}

	
	/**
	 * Returns true as soon as any network reports CONNECTED. With no ConnectivityManager or no
	 * network info it returns false.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}
	/**
	 * Kept as a field so the completion callback can dismiss the task's progress dialog.
	 */
	private DailySpecialGetData task;
	public void startAsyncTask() {

		task = new DailySpecialGetData(getActivity(),
				new DailySpecialTaskListener() {

					@Override
					public void onTaskComplete(
							String data) {
						// A null result leaves dailySpecials and the image unchanged.
						if (data != null) {
							dailySpecialData = data;

							try {
								dailySpecialObject = new JSONObject(dailySpecialData);
								// getJSONArray throws JSONException when the key is missing or not
								// an array. The exception is printed, and dailySpecials keeps its
								// previous value.
								dailySpecials = dailySpecialObject.getJSONArray("daily_Special");
																
									// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), e.g.
									// Wednesday is 4, giving index 3. dailySpecials therefore needs seven
									// entries starting with Sunday.
									Calendar today = Calendar.getInstance();
									int day = today.get(Calendar.DAY_OF_WEEK);
									currentImageIndex = day-1;
									bindView(currentImageIndex);
									// The dialog is dismissed after the first bind, on the path
									// where parsing succeeded.
									task.progressDialog.dismiss();

							} catch (JSONException e) {
								e.printStackTrace();

							}

						}

					}

				});
		task.execute();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the image variant for the new orientation, but only once dailySpecials holds entries.
		try {
			if (dailySpecials != null && dailySpecials.length() > 0) {
				// currentImageIndex must be below dailySpecials.length(); otherwise the JSONException is
				// caught and printed.
				JSONObject obj0 = dailySpecials.getJSONObject(currentImageIndex);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && dailySpecials != null)
					imageLoader.displayRoundedCornersImage(obj0.getString("image_url_land"),
									imageViewExecutiveImage, ImageView.ScaleType.CENTER_INSIDE,
									true);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && dailySpecials != null)
						imageLoader.displayRoundedCornersImage(obj0.getString("image_url_port"),
									imageViewExecutiveImage, ImageView.ScaleType.CENTER_INSIDE,
									true);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The image reload runs before the superclass handles the change.
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void shareViaTwitter() {
		try {
			
			// The poster field comes from CustomFragment. Each network method takes the page URL
			// in a different argument position, with the other arguments null.
			poster.shareViaTwitter("http://www.restaurant.example/features/daily-dose/", null, null,
					null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void shareViaFacebook() {
		try {
			
			// Here the URL is the fourth of five arguments.
			poster.shareViaFacebook(null, null, null,
					"http://www.restaurant.example/features/daily-dose/", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void shareViaEmail() {
		try {
			
			// The email subject comes from the string_title_mobility resource, and the URL is the
			// body argument.
			poster.shareViaEmail(getString(R.string.string_title_mobility),
					"http://www.restaurant.example/features/daily-dose/", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void shareViaLinkedIn() {
		try {
			
			// This uses the same argument layout as the Facebook call, with the URL fourth.
			poster.shareViaLinkedIn(null, null, null,
					"http://www.restaurant.example/features/daily-dose/", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameter shadows the field of the same name. An empty dailySpecials shows a toast instead of an
	 * image. Any orientation other than landscape uses the portrait URL.
	 */
	public void bindView(int currentImageIndex) {
		try {

				JSONObject obj0;
				if (dailySpecials.length() > 0)
					obj0 = dailySpecials.getJSONObject(currentImageIndex);
				else {
					MainPoster.showToast(getString(R.string.invalid_data_present));
					return; 
				}
				
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imageLoader.displayRoundedCornersImage(obj0.getString("image_url_land"),
							imageViewExecutiveImage, ImageView.ScaleType.CENTER_INSIDE,
							true);
				
				} else {
					
					imageLoader.displayRoundedCornersImage(obj0.getString("image_url_port"),
							imageViewExecutiveImage, ImageView.ScaleType.CENTER_INSIDE,
							true);	
				}
			} catch (Exception e) {
			// getJSONObject throws JSONException for an index outside 0 to length-1, such as
			// position 6 with five entries. It is printed here, and the current image stays.
			e.printStackTrace();
		}

	}

}
