/*
 * Shows the side menu as a list of feature labels from GenericConstants.config, in French or
 * English by the device locale, and turns a tapped row into a content swap. onActivityCreated
 * fills the static label array and wires the menu ListView in the host activity to
 * MenuListAdapter, with this fragment as its click listener. onItemClick maps the tapped row's
 * text back to a feature id, builds the matching fragment and passes it with a tag through
 * switchFragment to MainActivity.switchContent. Web pages get their address by having the URL
 * written into the host activity's Intent before the WebViewFragment is created.
 */
package com.tortenix.optimusmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.model.GenericConstants;
import com.tortenix.optimusmobile.presenter.custom.MenuListAdapter;
import com.tortenix.rammp.mrmikes.R;

import java.util.Locale;

public class ListMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Labels in the same order as config.features, so index i here is feature i there; static, so
	 * it is shared across instances and rebuilt each time onActivityCreated runs.
	 */
	public static String[] appFeatures;
	ListView menuList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the layout comes back unattached, so layout_ attributes on its root
		// element have no parent to apply to; the fragment machinery adds the view to the
		// container itself.
		return inflater.inflate(R.layout.menu_frame, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The size comes from the config, so a null config or features array throws before the
			// assignment and appFeatures keeps its previous value.
			appFeatures = new String[GenericConstants.config.features.length];
			// Both sides are display names in the default locale, so this compares the default
			// language with French: under fr_CA both read "français" and French labels are used,
			// under en_US "English" differs from "French" and English labels are used.
			if (Locale.getDefault().getDisplayLanguage()
					.equals(Locale.FRENCH.getDisplayLanguage())) {
				for (int i = 0; i < appFeatures.length; i++) {
					appFeatures[i] = GenericConstants.config.features[i].label.fr;
				}
			} else {
				for (int i = 0; i < appFeatures.length; i++) {
					appFeatures[i] = GenericConstants.config.features[i].label.en;
				}
			}

			// Looked up through the activity, not this fragment's view, so the menu list must
			// already be in the activity's hierarchy; if it is not, findViewById gives null and
			// setAdapter throws into the catch below, leaving the menu without adapter or
			// listener.
			menuList = (ListView) getActivity().findViewById(
					R.id.menuListViewSlideMenu);

			menuList.setAdapter(new MenuListAdapter(getActivity()));
			menuList.setOnItemClickListener(this);
		} catch (NullPointerException e) {
			// Setup failures are only logged; the fragment stays up with whatever steps had
			// completed.
			e.printStackTrace();
		}
	}

	/**
	 * swap UI fragments, mainly used when list menu for any fragment item is
	 * clicked.
	 * 
	 * @param fragment
	 *            - fragment to replace old content.
	 * @param fragmentTag
	 *            - fragment tag
	 */
	private void switchFragment(Fragment fragment, String fragmentTag) {
		// A null fragment, a detached fragment (no activity) or a host other than MainActivity all
		// make this a silent no-op, since switchContent is only reached through MainActivity.
		if (fragment == null)
			return;

		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment, fragmentTag);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		try {
			// Stays 0 when no label matches, and no case handles 0, so an unknown row does
			// nothing.
			int id = 0;
			// The row is identified by the text it shows, not by its position, so the menu order
			// need not follow the config order.
			TextView menuLabelView = (TextView) view
					.findViewById(R.id.menuTextViewListItem);
			String menuLabel = menuLabelView.getText().toString();

			// Both languages are checked so the lookup works whichever labels were shown; there is
			// no break, so with duplicate labels the last match in config order wins. Example: a
			// row reading "NEWS" equalsIgnoreCase-matches a feature labelled "News" with id 2, and
			// case 2 opens NewsFragment.
			for (int i = 0; i < GenericConstants.config.features.length; i++) {
				if (menuLabel.equalsIgnoreCase(GenericConstants.config.features[i].label.en)
						|| menuLabel.equalsIgnoreCase(GenericConstants.config.features[i].label.fr)) {
					id = GenericConstants.config.features[i].id;
				}
			}

			/*
			 * Name : 'Home', id : 1 }, { Name : 'News', id : 2 }, { Name :
			 * 'Blog', id : 3 }, { Name : 'Photos', id : 4 }, { Name : 'Videos',
			 * id : 5 }, { Name : 'Careers', id : 6 }, { Name : 'Contact', id :
			 * 7 }, { Name : 'Presentations', id : 8 }, { Name : 'Stocks', id :
			 * 9 },
			 */
			switch (id) {
			// Each case builds a new fragment for the current activity and swaps it in under its
			// own tag; ids with no case here, such as 12, 13, 16 and 22, leave the content
			// unchanged.
			case 1:
				Fragment newContent = new HomeFragment(getActivity());
				switchFragment(newContent, getString(R.string.fragment_tag_home));
				break;
			case 2:
				newContent = new NewsFragment(getActivity());
				switchFragment(newContent, getString(R.string.fragment_tag_news));
				break;
			case 3:
				newContent = new BlogFragment(getActivity());
				switchFragment(newContent, getString(R.string.fragment_tag_blog));
				break;
			case 4:
				newContent = new PhotosFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_photos));
				break;
			case 5:
				newContent = new VideosFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_videos));
				break;
			case 6:
				newContent = new CareersFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_careers));
				break;
			case 7:
				newContent = new ContactMain(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_contact));
				break;

			case 8:
				String presentationsURL = null;
				// Check config for PresentationsURL
				try {
					// A missing presentations section throws here; the handler shows the
					// invalid-config toast and finishes the activity.
					presentationsURL = GenericConstants.config.presentations.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				// The URL reaches WebViewFragment through the host activity's Intent under the
				// bundle_tag_webview_url key, not through fragment arguments; putExtra replaces
				// whatever an earlier menu pick stored under that key, so the Intent holds only
				// the latest URL.
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						presentationsURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_presentations));
				break;
			case 9:
				newContent = new StocksFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_stocks));
				break;
			case 10:
				newContent = new RSSFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_rss));
				break;
			case 11:
				newContent = new ExecutiveInformationFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_executives_info));
				break;

			case 14:
				newContent = new EventFragment();
				switchFragment(newContent,
						getString(R.string.fragment_tag_events));
				break;

			case 15:

				newContent = new LibraryFragment();
				switchFragment(newContent,
						getString(R.string.fragment_tag_library));

				break;
			case 17:
				String merchandiseURL = null;
				// Check config for merchandiseURL
				try {
					merchandiseURL = GenericConstants.config.merchandise.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						merchandiseURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_merchandise));
				// EasyTracker gets the activity as its context before the page view is sent; cases
				// 18 to 23 repeat the same steps (read URL from their config section, store it in
				// the Intent, swap in a WebViewFragment, track) with their own section, tag and
				// screen name.
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Merchandise_Page");
				break;

			case 18:
				String goodReadsURL = null;
				// Check config for goodReadsURL
				try {
					goodReadsURL = GenericConstants.config.goodreads.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						goodReadsURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_good_reads));
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Good_Reads_Page");
				break;

			case 19:
				String newsletterURL = null;
				// Check config for newsletterURL
				try {
					newsletterURL = GenericConstants.config.newsletter.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						newsletterURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_newsletter));
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Newsletter_Page");
				break;

			case 20:
				String exclusiveContentURL = null;
				// Check config for exclusiveContentURL
				try {
					exclusiveContentURL = GenericConstants.config.exclusiveContent.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						exclusiveContentURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_exclusive_content));
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Exclusive_Content_Page");
				break;

			case 21:
				// Handling the introduction for the facebook url
				String facebookURL = null;
				try {
					facebookURL = GenericConstants.config.facebook.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}

				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url), facebookURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_facebook));
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Facebook_Page");
				break;

			case 23:
				String eventsWebURL = null;
				// Check config for eventsWebURL
				try {
					eventsWebURL = GenericConstants.config.eventsweb.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					// back button action
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						eventsWebURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_eventsweb));
				EasyTracker.getInstance().setContext(getActivity());
				EasyTracker.getTracker().trackView("Events_Page");
				break;

			// Same URL hand-off as the cases above but without an analytics hit, as in cases 28
			// and 30.
			case 24:
				String feedbackWebURL = null;
				try {
					feedbackWebURL = GenericConstants.config.feedbackWebView.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						feedbackWebURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_feedback_WebView));

				break;
			// Unlike the other cases, the map and gift card fragments take the activity typed as
			// MainActivity.
			case 25:
				// Show Contact Map
				Fragment mapFragment = new MapViewFragment(
						(MainActivity) getActivity());
				switchFragment(mapFragment,
						getString(R.string.fragment_tag_Contact_MapView));
				break;
			// Same fragment class as case 11, swapped in under the dailyneed tag, so the two picks
			// differ only by tag.
			case 26:
				newContent = new ExecutiveInformationFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_dailyneed));
				break;
			// No URL is written to the Intent here, unlike the WebViewFragment cases.
			case 27:
				newContent = new CustomWebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_nutritionalInformnations));
				break;
			case 28:
				String instagramWebURL = null;
				try {
					instagramWebURL = GenericConstants.config.instagramWebView.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						instagramWebURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_instagram_WebView));

				break;
			case 29:
				newContent = new AboutFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_aboutUs));
				break;
			case 30:
				String joinTheChewCrewWebURL = null;
				try {
					joinTheChewCrewWebURL = GenericConstants.config.joinTheChewCrewWebView.url;
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getActivity()
									.getString(R.string.string_invalid_config),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				getActivity().getIntent().putExtra(
						getString(R.string.bundle_tag_webview_url),
						joinTheChewCrewWebURL);
				newContent = new WebViewFragment(getActivity());
				switchFragment(newContent,
						getString(R.string.fragment_tag_jointhechewcrew_WebView));
				break;
				
			case 31:
				// Show Gift Card View
				Fragment giftCardFragment = new GiftCardViewFragment(
						(MainActivity) getActivity());
				switchFragment(giftCardFragment,
						getString(R.string.fragment_tag_Gift_Card_View));
				break;

			}
		} catch (NullPointerException e) {
			// A NullPointerException from the label lookup or any case above is only logged, and
			// the tap then has no further effect; other exception types are not caught here.
			e.printStackTrace();
		}
	}
}
