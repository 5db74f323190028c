/*
 * Hosts the two gift card pages in a ViewPager and forwards every share call to whichever page is
 * current, looking it up by its pager tag in the activity's fragment manager. onCreateView builds
 * the pager and adapter, and onDestroyView removes the pages again so they don't outlive the
 * pager. getPageTag must produce the same tag the adapter gave each page, or both lookup and
 * removal find nothing.
 */
package com.tortenix.optimusmobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.tortenix.optimusmobile.presenter.custom.CustomFragment;
import com.tortenix.optimusmobile.presenter.custom.GiftCardAdapter;
import com.tortenix.rammp.mrmikes.R;

/**
 * <pre>
 * Gift card page: a ViewPager of two web pages (GiftCardAdapter), send a gift card and check a
 * balance. Sharing shares the page being shown.
 * The pages are fragments of the activity's fragment manager (this support library has no child
 * fragment manager), tagged by the adapter "android:switcher:&lt;pager id&gt;:&lt;position&gt;".
 * </pre>
 */
@SuppressLint("ValidFragment")
public class GiftCardViewFragment extends CustomFragment {

	private ViewPager viewPager;
	/**
	 * Set together with viewPager in onCreateView, so onDestroyView may use it whenever viewPager
	 * is non-null.
	 */
	private GiftCardAdapter adapter;

	public GiftCardViewFragment() {

	}

	public GiftCardViewFragment(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().trackView("Gift_Card_page");

		View view = inflater.inflate(R.layout.gift_card_view_fragment, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.giftCardViewPager);

		// The pager adds its pages once it is laid out in the window.
		adapter = new GiftCardAdapter(getActivity(), getFragmentManager());
		viewPager.setAdapter(adapter);

		return view;
	}

	/**
	 * The pages outlive the pager in the activity's fragment manager; they are removed with it, so
	 * that a later gift card page builds its own instead of finding these without views.
	 */
	@Override
	public void onDestroyView() {
		FragmentManager fragmentManager = getFragmentManager();
		// fragmentManager is null once detached and viewPager is null if no view was built; in
		// either case there is nothing to remove.
		if (fragmentManager != null && viewPager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (int i = 0; i < adapter.getCount(); i++) {
				Fragment page = fragmentManager.findFragmentByTag(getPageTag(i));
				if (page != null)
					transaction.remove(page);
			}
			// Allowing state loss lets the removal run even after the activity's state was saved,
			// where a plain commit would throw IllegalStateException.
			transaction.commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	private String getPageTag(int position) {
		// With a pager id of 7, position 1 gives "android:switcher:7:1".
		return "android:switcher:" + viewPager.getId() + ":" + position;
	}

	/**
	 * The page being shown, or null before the pager has added it.
	 */
	private CustomFragment getCurrentPage() {
		// The cast requires every page to be a CustomFragment.
		return (CustomFragment) getFragmentManager().findFragmentByTag(
				getPageTag(viewPager.getCurrentItem()));
	}

	@Override
	public void shareViaFacebook() {
		CustomFragment page = getCurrentPage();
		if (page != null)
			page.shareViaFacebook();
	}

	@Override
	public void shareViaTwitter() {
		CustomFragment page = getCurrentPage();
		if (page != null)
			page.shareViaTwitter();
	}

	@Override
	public void shareViaEmail() {
		CustomFragment page = getCurrentPage();
		if (page != null)
			page.shareViaEmail();
	}

	@Override
	public void shareViaLinkedIn() {
		CustomFragment page = getCurrentPage();
		if (page != null)
			page.shareViaLinkedIn();
	}
}
