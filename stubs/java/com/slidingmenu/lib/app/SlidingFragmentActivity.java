/*
 * Stand-in for the SlidingMenu library's com.slidingmenu.lib.app.SlidingFragmentActivity, which
 * cannot be had here. Written from the app's calls only: an ActionBarSherlock fragment activity
 * whose window holds a SlidingMenu, with the content view above and the menu view behind.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The content view set with setContentView goes above, the view set with setBehindContentView
 * goes behind; both live in the window (so fragments can be put into either), and the sliding
 * menu decides which one shows.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		mSlidingMenu.setContent(view, params);
		putMenuInWindow();
	}

	/**
	 * Sets the menu (behind) view from a layout resource.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		putMenuInWindow();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Opens the menu if the content shows, closes it if the menu shows.
	 */
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * The sliding menu becomes the window's content the first time either view is set.
	 */
	private void putMenuInWindow() {
		// Either view may be set first and the menu may be left unset; the library's activity
		// throws IllegalStateException from onPostCreate unless both views were set in onCreate.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
