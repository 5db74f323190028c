/*
 * Builds the contact screen from the loaded configuration, adding one bordered card per contact
 * entry with a label, an embedded map and tappable email, phone and address rows. Labels are
 * chosen as French or English by comparing the device locale's display language with that of
 * French. Maps are web views queued in listWebView and loaded one at a time through loadWebView,
 * where each page's finish callback centres that map by JavaScript and then starts the next.
 * Tapping a row hands off to the mail poster, the dialer or a directions intent that starts from
 * the last known device location, and each share override posts the contact URL from the
 * configuration.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.tortenix.optimusmobile.model.ConfigModel;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.CustomWebView;
import com.tortenix.optimusmobile.presenter.utilities.MainPoster;
import com.tortenix.rammp.mrmikes.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * JavaScript is enabled on every map web view because the centring call in loadWebView runs
 * through a javascript: URL.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ContactsFragment extends CustomFragment {

	/**
	 * Screen densityDpi captured in onCreateView; addContactMap doubles the map height when it is
	 * at or above DENSITY_HIGH.
	 */
	int density;	
	/**
	 * Assigned once per contact entry in onCreateView before that entry's rows are built, so every
	 * StartMap listener created there finds it set when tapped.
	 */
	LocationManager mLocManager;
	LinearLayout phoneV, mailV, addressV, phoneI, mailI, addressI;	
	/**
	 * Becomes true once the first map of the current view has started the loading chain, so later
	 * maps only join the queue.
	 */
	boolean isFirstWebView = false;
	/**
	 * Maps in the order they were added to the screen; loadWebView walks this list by position.
	 */
	ArrayList<webViewList> listWebView = new ArrayList<ContactsFragment.webViewList>();		
	ImageView imageMapVancouver;
	ImageView imageMapIndia;
	Activity currentActivity;
	tempListener test;
	public interface tempListener {    
		public void onTaskComplete();
	}			
		
	/**
	 * Leaves currentActivity null; Android recreates fragments through this no-argument
	 * constructor.
	 */
	public ContactsFragment() {

	}

	/**
	 * Keeps the activity both in the parent class and in currentActivity.
	 */
	public ContactsFragment(Activity mainActivity) {
		super(mainActivity);		
		currentActivity = mainActivity;		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The tracker gets its context before the screen view is recorded.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Contact_page");


		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.contacts_fragment, container,
				false);


		LinearLayout linearLayoutMainParent = (LinearLayout) view
				.findViewById(R.id.contactsFragmentLinearLayoutMainParent);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Read later by addContactMap when it sizes each map.
		density = displayMetrics.densityDpi;
		// A view made again starts its own chain of maps.
		isFirstWebView = false;
		listWebView.clear();

		// A null configuration, contact block or details list raises a NullPointerException that
		// ends the loop; the view is still returned with whatever cards were added before it.
		try {
			for (ConfigModel.Contact.ContactDetails listContacts : GenericConstants.config
					.getContact().getDetails()) {

				if (listContacts != null) {

					mLocManager = (LocationManager) getActivity()
							.getSystemService(Context.LOCATION_SERVICE);

					getCurrentLocationUsingGPS(mLocManager);

					LinearLayout.LayoutParams layoutParamsChildLayout = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Integer resources are passed straight to setMargins and setPadding, so they
					// count as raw pixels rather than dp.
					layoutParamsChildLayout.setMargins(0,
							getResources()
							.getInteger(
									R.integer.main_layout_margin_top),
									0, 0);

					LinearLayout linearLayoutChild = new LinearLayout(
							getActivity());

					linearLayoutChild.setLayoutParams(layoutParamsChildLayout);

					linearLayoutChild.setPadding(
							getResources().getInteger(
									R.integer.main_layout_padding_left),
									getResources().getInteger(
											R.integer.main_layout_padding_top),
											getResources().getInteger(
													R.integer.main_layout_padding_right),
													getResources().getInteger(
															R.integer.main_layout_padding_bottom));

					linearLayoutChild.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.gray_rectangle_shape));

					linearLayoutChild
					.setOrientation(LinearLayout.VERTICAL);


					if (listContacts.contactLabel != null) {
						// Both sides are display names in the default locale, so a French device
						// compares "français" with "français" and matches for any French region;
						// every other language falls back to the English label.
						if (Locale
								.getDefault()
								.getDisplayLanguage()
								.equals(Locale.FRENCH
										.getDisplayLanguage())) {
							addContactLabel(
									listContacts.contactLabel.fr,
									linearLayoutChild);
						} else {
							addContactLabel(
									listContacts.contactLabel.en,
									linearLayoutChild);
						}
					}

					// The map is added only when both coordinates are present; addContactMap
					// checks them again.
					if (listContacts.getContactLatitude() != null && listContacts.getContactLongitude() != null) {						
						addContactMap(listContacts.getContactLatitude(), listContacts.getContactLongitude(), linearLayoutChild);
					}

					if (listContacts.getContactEmail() != null) {

						if (Locale
								.getDefault()
								.getDisplayLanguage()
								.equals(Locale.FRENCH
										.getDisplayLanguage())) {
							// The division text is the label, or "" when the entry has no label;
							// the row methods skip when division is null, so a label whose chosen
							// language text is null drops the row, while a missing label keeps it.
							addEmailLayout(
									listContacts.getContactEmail(),
									linearLayoutChild,
									getResources().getDrawable(
											R.drawable.contacts_email), listContacts.contactLabel != null ? listContacts.contactLabel.fr : "");
						} else {
							addEmailLayout(
									listContacts.getContactEmail(),
									linearLayoutChild,
									getResources().getDrawable(
											R.drawable.contacts_email), listContacts.contactLabel != null ? listContacts.contactLabel.en : "");
						}

					}

					// getContactPhone is the text shown in the row, while contactPhoneNumber is
					// the number handed to the dialer.
					if (listContacts.getContactPhone() != null) {

						if (Locale
								.getDefault()
								.getDisplayLanguage()
								.equals(Locale.FRENCH
										.getDisplayLanguage())) {
							addPhoneLayout(
									listContacts.getContactPhone(),
									listContacts.contactPhoneNumber,
									linearLayoutChild,
									getResources().getDrawable(
											R.drawable.contacts_phone), listContacts.contactLabel != null ? listContacts.contactLabel.fr : "");
						} else {
							addPhoneLayout(
									listContacts.getContactPhone(),
									listContacts.contactPhoneNumber,
									linearLayoutChild,
									getResources().getDrawable(
											R.drawable.contacts_phone), listContacts.contactLabel != null ? listContacts.contactLabel.en : "");
						}

					}

					// The address row also needs both coordinates; addAddressLayout drops it when
					// either is missing.
					if (listContacts.getContactAddress() != null) {

						if (Locale
								.getDefault()
								.getDisplayLanguage()
								.equals(Locale.FRENCH
										.getDisplayLanguage())) {
							addAddressLayout(listContacts
									.getContactAddress(),
									listContacts.getContactLatitude(), listContacts.getContactLongitude(),
									linearLayoutChild, getResources()
									.getDrawable(
											R.drawable.contacts_location), listContacts.contactLabel != null ? listContacts.contactLabel.fr : "");
						} else {
							addAddressLayout(listContacts
									.getContactAddress(),
									listContacts.getContactLatitude(), listContacts.getContactLongitude(),
									linearLayoutChild, getResources()
									.getDrawable(
											R.drawable.contacts_location), listContacts.contactLabel != null ? listContacts.contactLabel.en : "");
						}

					}

					// The card is added even when none of its optional parts were present.
					linearLayoutMainParent.addView(linearLayoutChild);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}


		return view;
	}

	public void addContactLabel(String contactLabel,
			LinearLayout linearLayoutChild) {

		// A null label or parent adds nothing.
		if (contactLabel != null && linearLayoutChild != null) {

			LinearLayout.LayoutParams layoutParamsChildLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			layoutParamsChildLayoutParams
			.setMargins(
					getResources().getInteger(
							R.integer.contact_label_margin_left), 0,
							0, 0);
			TextView textViewContactLabel = new TextView(getActivity());

			textViewContactLabel
			.setLayoutParams(layoutParamsChildLayoutParams);

			textViewContactLabel.setText(contactLabel);

			textViewContactLabel.setTextColor(getActivity()
					.getResources()
					.getColor(R.color.red_contacts));

			textViewContactLabel.setTypeface(null, Typeface.BOLD);

			linearLayoutChild.addView(textViewContactLabel);
		}
	}

	public void addContactMap(String latitudeMap, String longitudeMap, LinearLayout linearLayoutChild) {

		// All three arguments must be non-null, or no map is added and nothing is queued.
		if (latitudeMap != null && longitudeMap != null && linearLayoutChild != null) {			

			LinearLayout.LayoutParams layoutParamsChildLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParamsChildLayoutParams.setMargins(0, getResources()
					.getInteger(R.integer.map_layout_margin_top), 0, 0);

			LinearLayout webViewLinearLayout = new LinearLayout(getActivity());
			webViewLinearLayout.setLayoutParams(layoutParamsChildLayoutParams);

			webViewLinearLayout
			.setOrientation(LinearLayout.VERTICAL);

			webViewLinearLayout
			.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.gray_rectangle_shape));

			webViewLinearLayout.setPadding(getResources().getInteger(
					R.integer.web_view_layout_padding), getResources()
					.getInteger(R.integer.web_view_layout_padding),
					getResources().getInteger(
							R.integer.web_view_layout_padding),
							getResources().getInteger(
									R.integer.web_view_layout_padding));	


			LinearLayout.LayoutParams layoutParamsWebViewParams;

			// For example, with a web_view_height of 150 a 320 dpi screen gets a 300 px map, while
			// a 160 dpi screen gets 150 px.
			if (density >= DisplayMetrics.DENSITY_HIGH) {
				layoutParamsWebViewParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getInteger(R.integer.web_view_height)*2);
			} else {
				layoutParamsWebViewParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getInteger(R.integer.web_view_height));
			}

			CustomWebView webView = new CustomWebView(getActivity());
			// Needed for the centerAt call made after the page finishes.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setLayoutParams(layoutParamsWebViewParams);			

			// Pairs the view with its coordinates so the finish callback can centre it without
			// looking back at the configuration.
			ContactsFragment.webViewList objListWebView = new ContactsFragment.webViewList();
			objListWebView.setLatitude(latitudeMap);
			objListWebView.setLongitude(longitudeMap);
			objListWebView.setWebViewItem(webView);

			listWebView.add(objListWebView);
			// Only the first map of this view starts the chain. onPageFinished runs on the main
			// thread after onCreateView returns, so by then every map of the view is already in
			// listWebView and the chain reaches all of them.
			if(!isFirstWebView){		
				isFirstWebView = true;
				loadWebView(0);
			}			

			// The web view is wrapped in its own padded, bordered layout before joining the card.
			webViewLinearLayout.addView(webView);

			linearLayoutChild.addView(webViewLinearLayout);

		}
	}	

	/**
	 * The row is added only when the address, parent, icon and division are all non-null.
	 */
	public void addEmailLayout(String emailText,
			LinearLayout linearLayoutChild, Drawable imageDrawable, String division) {

		if (emailText != null && linearLayoutChild != null
				&& imageDrawable != null && division != null) {

			LinearLayout linearLayoutEmailLayout = setLayout(emailText,
					linearLayoutChild, imageDrawable);

			if (linearLayoutEmailLayout != null) {

				// The mail is opened with the address only; subject and body stay null.
				linearLayoutEmailLayout.setOnClickListener(new StartMail(
						poster, null, null, emailText, division));

				linearLayoutChild.addView(linearLayoutEmailLayout);
			}

		}
	}

	public void addPhoneLayout(String phoneText, String phoneNumber,
			LinearLayout linearLayoutChild, Drawable imageDrawable, String division) {

		// phoneNumber is not checked here; it goes to StartPhone as it is.
		if (phoneText != null && linearLayoutChild != null
				&& imageDrawable != null && division !=null) {

			LinearLayout linearLayoutPhoneLayout = setLayout(phoneText,
					linearLayoutChild, imageDrawable);

			if (linearLayoutPhoneLayout != null) {
				linearLayoutPhoneLayout.setOnClickListener(new StartPhone(
						phoneNumber, division));

				linearLayoutChild.addView(linearLayoutPhoneLayout);
			}

		}
	}

	public void addAddressLayout(String addressText, String latitude, String longitude,
			LinearLayout linearLayoutChild, Drawable imageDrawable, String division) {

		// Latitude and longitude must be decimal strings, because parseDouble throws
		// NumberFormatException otherwise and onCreateView catches only NullPointerException.
		if (addressText != null && linearLayoutChild != null
				&& imageDrawable != null && division != null && latitude != null && longitude != null) {

			LinearLayout linearLayoutAddressLayout = setLayout(addressText,
					linearLayoutChild, imageDrawable);

			if (linearLayoutAddressLayout != null) {

				// Converts degrees to the integer microdegrees GeoPoint stores, truncating toward
				// zero; for example "49.2827" becomes 49282700.
				GeoPoint destinationGeoPoint = new GeoPoint(
						(int) (Double.parseDouble(latitude) * 1E6),
						(int) (Double.parseDouble(longitude) * 1E6));
				linearLayoutAddressLayout.setOnClickListener(new StartMap(
						destinationGeoPoint, division));

				linearLayoutChild.addView(linearLayoutAddressLayout);
			}

		}
	}

	/**
	 * Builds an icon-and-text row without adding it to the parent, so callers can attach a click
	 * listener first; returns null when any argument is null.
	 */
	LinearLayout setLayout(String entryText,
			LinearLayout linearLayoutChild, Drawable drawableImage) {

		LinearLayout layout = null;

		if (entryText != null && linearLayoutChild != null
				&& drawableImage != null) {

			LinearLayout.LayoutParams layoutParamsLayout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParamsLayout.setMargins(getResources().getInteger(
					R.integer.child_layout_margin_left), getResources()
					.getInteger(R.integer.child_layout_margin_top),
					getResources().getInteger(
							R.integer.child_layout_margin_right), 0);

			layout = new LinearLayout(
					getActivity());
			layout.setLayoutParams(layoutParamsLayout);

			layout.setPadding(getResources().getInteger(
					R.integer.child_layout_padding), getResources()
					.getInteger(R.integer.child_layout_padding),
					getResources().getInteger(
							R.integer.child_layout_padding),
							getResources().getInteger(
									R.integer.child_layout_padding));

			// Centres the icon and text vertically against each other within the row.
			layout.setGravity(Gravity.CENTER);

			layout.setBackgroundDrawable(getActivity()
					.getResources()
					.getDrawable(
							R.drawable.grey_rectangle_medium_grey_border));

			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams layoutParamsImageLabel = new LinearLayout.LayoutParams(
					getResources().getInteger(
							R.integer.image_label_layout_width),
							getResources().getInteger(
									R.integer.image_label_layout_height));

			ImageView imageLabel = new ImageView(getActivity());
			imageLabel.setLayoutParams(layoutParamsImageLabel);
			imageLabel.setImageDrawable(drawableImage);

			LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParamsTextView.setMargins(getResources().getInteger(
					R.integer.text_view_margin_left), 0, 0, 0);
			TextView textViewEntryText = new TextView(getActivity());
			textViewEntryText.setLayoutParams(layoutParamsTextView);
			textViewEntryText.setText(entryText);
			textViewEntryText.setTextColor(getActivity().getResources()
					.getColor(R.color.grey_contact));

			// Icon first and text second, giving left-to-right icon then label.
			layout.addView(imageLabel);
			layout.addView(textViewEntryText);

		}

		return layout;

	}


	// Loads the maps one after another: once a page has finished, it is
	// centred on its coordinates and the next one is started.
	void loadWebView(final int index) {

		// The chain ends when index reaches the list size; it starts at 0 and rises by one, so it
		// never passes the size.
		if(index != listWebView.size()){
			
			 
			if(listWebView.get(index)!=null)
				{
				
			try {
				// Every map loads the same page from a string resource; only the centring call
				// differs per map.
				listWebView
				.get(index)
				.getWebViewItem()
				.loadUrl(
						getActivity().getString(
								R.string.path_of_simple_map));

				// The anonymous client captures the final index, so each callback centres its own
				// map and starts the next position.
				listWebView.get(index).getWebViewItem()
				.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {

						// The coordinates are inserted unquoted, so they must be numeric text; for
						// example "49.28" and "-123.12" give javascript:centerAt(49.28,-123.12).
						listWebView
						.get(index)
						.getWebViewItem()
						.loadUrl(
								"javascript:centerAt("
										+ listWebView.get(index).getLatitude()
										+ ","
										+ listWebView.get(index).getLongitude() + ")");

						// The next map starts only after this page has finished, so at most one
						// map page is loading at a time.
						loadWebView(index + 1);
					}
				});
			} catch (NullPointerException e) {
				// getActivity returns null once the fragment is detached; the resulting exception
				// ends the chain here.
				e.printStackTrace();
			}
			}
		}
	}


	/**
	 * Uses the best provider for an empty Criteria, including disabled ones since enabledOnly is
	 * false, and reads its last known fix without asking for a new one. Returns null when there is
	 * no fix, otherwise the position in microdegrees.
	 */
	public static GeoPoint getCurrentLocationUsingGPS(LocationManager locationManager)throws NullPointerException{
		GeoPoint currentPoint = null;
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, false);
		Location lastLocation = locationManager.getLastKnownLocation(provider);
		if(lastLocation != null){
			currentPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6),(int) (lastLocation.getLongitude() * 1E6));
		}
		return currentPoint;
	}	

	/**
	 * Opens driving directions from the device's last known location to the stored destination,
	 * and records the tap under the division name.
	 */
	class StartMap implements View.OnClickListener {
		public GeoPoint location;
		public String division;

		public StartMap(GeoPoint destination, String division) {
			this.location = destination;
			this.division = division;
		}

		public void onClick(View v) {

			try {

				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackEvent("Ui_action",
						"Button_click", division + "_StartMap", null);


				// Uses the location manager that onCreateView stored for the fragment.
				GeoPoint currentLocation = getCurrentLocationUsingGPS(mLocManager);			

				// With no last known fix, the tap does nothing beyond the analytics event.
				if(currentLocation!=null){
					// Microdegrees are turned back into degrees for the URL, for example 49282700
					// / 1E6 = 49.2827; saddr is the start point and daddr the destination.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="+((double)currentLocation.getLatitudeE6()/1E6)+","+((double)currentLocation.getLongitudeE6()/1E6)+"&daddr="+((double)location.getLatitudeE6()/1E6)+","+((double)location.getLongitudeE6()/1E6)));
					// Pins the intent to the Google Maps activity; when that activity cannot be
					// found, the catch below shows a toast.
					intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
					startActivity(intent);
				}

			} catch (ActivityNotFoundException e) {
				Toast.makeText(
						getActivity(),
						getString(R.string.no_default_applications_installed),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Records the tap, then opens the dialer with the number filled in. ACTION_DIAL does not place
	 * the call itself.
	 */
	class StartPhone implements View.OnClickListener {
		String number;
		private String division;

		public StartPhone(String argNumber, String division) {
			this.number = argNumber;
			this.division = division;
		}

		public void onClick(View v) {

			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackEvent("Ui_action",
					"Button_click", division+ "_Call", null);

			Intent intent = new Intent(Intent.ACTION_DIAL);
			// A tel: URI lets the dialer read the number from the intent data.
			intent.setData(Uri.parse("tel:" + number));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Records the tap, then asks the poster to compose a mail to the stored address.
	 */
	class StartMail implements View.OnClickListener {

		MainPoster poster;
		String subject;
		String body;
		String mailTo;
		private String division;

		public StartMail(MainPoster argPoster, String argSubject,
				String argBody, String argMailTo, String division) {
			this.poster = argPoster;
			this.subject = argSubject;
			this.body = argBody;
			this.mailTo = argMailTo;
			this.division = division;
		}

		public void onClick(View v) {

			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackEvent("Ui_action", "Button_click", 
					division+ "_SendMail", null);

			// The subject and body given at construction are passed on; addEmailLayout always
			// supplies them as null.
			this.poster.shareViaEmail(subject, body, null, mailTo);

		}
	}

	@Override
	public void shareViaTwitter() {

		try{			
			// redirect_current is reset before posting, as shareViaLinkedIn also does; the
			// Facebook and email shares leave it unchanged.
			MainActivity.redirect_current = 0;
			// Shares the contact URL from the configuration; a missing configuration, contact
			// block or poster is caught below.
			poster.shareViaTwitter(GenericConstants.config.contact.url, null, null,
				null);


		}catch(NullPointerException e){
			e.printStackTrace();
		}

	}

	@Override
	public void shareViaFacebook() {		


		try{
			// The URL goes in the fourth position here, while Twitter takes it first.
			poster.shareViaFacebook(null, null, null, GenericConstants.config.contact.url, null);

		}catch(NullPointerException e){
			e.printStackTrace();
		}

	}

	@Override
	public void shareViaEmail() {

		try{
			// Uses the subject from the string resources with the contact URL as the body, through
			// the three-argument overload.
			poster.shareViaEmail(getString(R.string.contact_email_subject),
					GenericConstants.config.contact.url, null);
		}catch(NullPointerException e){
			e.printStackTrace();
		}		

	}

	@Override
	public void shareViaLinkedIn() {
		
		try{
			MainActivity.redirect_current = 0;
			poster.shareViaLinkedIn(null, null, null, GenericConstants.config.contact.url, null);
		}catch(NullPointerException e){
			e.printStackTrace();
		}

	}	

	/**
	 * One queued map: its web view and the coordinates kept as text, so they can be inserted
	 * directly into the JavaScript call.
	 */
	class webViewList {
		public WebView webViewItem;
		public String latitude;
		public String longitude;

		public WebView getWebViewItem() {
			return webViewItem;
		}
		public void setWebViewItem(WebView webViewItem) {
			this.webViewItem = webViewItem;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

	}

}
