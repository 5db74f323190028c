/*
 * Shows nutrition images by category. startAsyncTask downloads JSON, parses it into mObjNutrition
 * and fills the spinner on the UI thread. Picking a category loads its image into a zoomable view
 * and records selectedIndex. The share methods use that index to send the category's name and
 * image URL. A share made before the data arrives ends in a caught NullPointerException.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.tortenix.optimusmobile.model.nutritionalModel;
import com.tortenix.optimusmobile.presenter.asynctask.nutritionalAsyncTask;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.interfaces.nutritonalTaskListener;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.optimusmobile.presenter.utilities.TouchImageView;
import com.tortenix.rammp.mrmikes.R;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class NutritionalInformationFragment extends CustomFragment {
	protected nutritionalModel mObjNutrition;
	protected JSONArray arr;
	ImageLoader imageLoader;
	TouchImageView imgDisplay;
	private nutritionalAsyncTask task;
	String[] categoryArray;
	Spinner spinner;
	/**
	 * Index into mObjNutrition.listCategories of the category on screen; reset to 0 each time the
	 * view is created.
	 */
	int selectedIndex=0;
	@SuppressLint("ValidFragment")
	public NutritionalInformationFragment(FragmentActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View nutritionalView = inflater.inflate(R.layout.nutritional,
				container, false);
		selectedIndex=0;
		imgDisplay = (TouchImageView) nutritionalView.findViewById(R.id.image);
		// MATRIX scale lets the touch view apply its own zoom and pan matrix.
		imgDisplay.setScaleType(ScaleType.MATRIX);
		spinner = (Spinner) nutritionalView.findViewById(R.id.category);
		imageLoader = new ImageLoader(getActivity());
		startAsyncTask();
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

	
			// The spinner has no items until populateDropDown runs, so mObjNutrition is already
			// parsed here. The loop does not break, so with duplicate names the last match sets
			// selectedIndex.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedCategory = spinner.getSelectedItem().toString();
				System.out.println("value selected::"
						+ selectedCategory);
				for (int i = 0; i < mObjNutrition.listCategories.length; i++) {
					if (mObjNutrition.listCategories[i].categoryName
							.equals(selectedCategory)) {
						selectedIndex=i;
						loadImage(mObjNutrition.listCategories[i].categoryImage);
						System.out.println("i m here");
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return nutritionalView;
	}

	/**
	 * Draws the image with rounded corners and keeps the MATRIX scale, so zooming still works.
	 */
	public void loadImage(String imageURL) {
		System.out.println("iamgeURL::" + imageURL);
		imageLoader.displayRoundedCornersImage(
				imageURL, imgDisplay, ScaleType.MATRIX, true);
	}

	public void startAsyncTask() {
		System.out.println("start task");
		task = new nutritionalAsyncTask(getActivity(),
				new nutritonalTaskListener() {

					@Override
					public void onTaskComplete(String data) {
						Gson gson;
						System.out.println("datamodel for nutrition::" + data);
						// With null data the spinner stays empty and no image loads.
						if (data != null) {
							gson = new Gson();
							mObjNutrition = gson.fromJson(data,
									nutritionalModel.class);

							// Spinner updates must happen on the main thread, while the fragment
							// is still attached.
							if (getActivity() == null)
								return;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									populateDropDown();
								}
							});

						}
					}
				});
		task.execute();
	}

	/**
	 * Category names fill the spinner in model order, so spinner positions line up with
	 * listCategories indexes. Setting the adapter selects the first item, which loads its image.
	 */
	public void populateDropDown() {

		categoryArray = new String[mObjNutrition.listCategories.length];
		System.out.println("size of aray::" + categoryArray.length);
		
		for (int i = 0; i < categoryArray.length; i++) {
			this.categoryArray[i] = mObjNutrition.listCategories[i].categoryName;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, categoryArray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Loading is finished once the spinner has its items, so the task's progress dialog is
		// closed here.
		task.progressDialog.dismiss();
	}

	@Override
	public void shareViaTwitter() {

		try {
			MainActivity.redirect_current = 0;
			// Posts the category name and image URL on separate lines; redirect_current is set to
			// 0 before posting.
			poster.shareViaTwitter(mObjNutrition.listCategories[selectedIndex].categoryName + "\n"
					+ mObjNutrition.listCategories[selectedIndex].categoryImage,
					null, null, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaFacebook() {
		// Before the data loads, the null model ends in the caught NullPointerException.
		try {
			System.out.println("poster::" + poster);
			System.out.println("iamge::"
					+ mObjNutrition.listCategories[selectedIndex].categoryImage);
			System.out.println("category::"
					+ mObjNutrition.listCategories[selectedIndex].categoryName);
			poster.shareViaFacebook(null,
					mObjNutrition.listCategories[selectedIndex].categoryName, null, null,
					mObjNutrition.listCategories[selectedIndex].categoryImage);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaEmail() {

		try {
			// Uses the contact subject from resources and the same name-and-URL body as the
			// Twitter share.
			poster.shareViaEmail(
					getString(R.string.contact_email_subject),
					mObjNutrition.listCategories[selectedIndex].categoryName + "\n"
							+ mObjNutrition.listCategories[selectedIndex].categoryImage,
					null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareViaLinkedIn() {
		try {
			MainActivity.redirect_current = 0;
			// Passes the name and image URL in the second and fourth arguments, with the others
			// null.
			poster.shareViaLinkedIn(null,
					mObjNutrition.listCategories[selectedIndex].categoryName, null,
					mObjNutrition.listCategories[selectedIndex].categoryImage, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
