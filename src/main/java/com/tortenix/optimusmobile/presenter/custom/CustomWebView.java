/*
 * The parents get their touch interception back once the finger lifts or the gesture is cancelled,
 * and the WebView's own touch handling runs for every event.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * <pre>
 * WebView for a small map placed inside a scrolling page (the contact cards).
 * While a finger is on the map, the parents are asked not to take the touch
 * for their own scrolling, so dragging moves the map and not the page.
 * </pre>
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		if (parent != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Set on down and again on every move, since a ViewGroup clears this flag when a
				// new gesture starts.
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
