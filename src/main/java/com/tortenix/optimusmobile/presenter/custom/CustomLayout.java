/*
 * Turns horizontal flings on this scroll view into left and right swipe callbacks. The constructor
 * sends every touch through a GestureDetector. Its listener fires when the fling's start and end X
 * are farther apart than a minimum distance read from resources and the horizontal speed is above
 * 200. The callback goes to the listener given to setOnSwipeListener.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.tortenix.rammp.mrmikes.R;

public class CustomLayout extends ScrollView {

	Context currentContext;

	/**
	 * Set by setOnSwipeListener. While it is null, a qualifying fling throws NullPointerException
	 * inside onFling, and the catch there turns that into a false return.
	 */
	OnSwipeListener swipeListener;

	public void setOnSwipeListener(OnSwipeListener listenerOnSwipe) {

		swipeListener = listenerOnSwipe;

	}

	public interface OnSwipeListener {

		public void onSwipeLeft();

		public void onSwipeRight();

	}

	public CustomLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		currentContext = context;

		final GestureDetector gestureDetector = new GestureDetector(
				context, new GestureListener());

		// The touch listener returns the detector's result, so any event the detector reports as
		// handled never reaches ScrollView's own touch handling.
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector
						.onTouchEvent(event);
			}
		});
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {

				// A finger moving left (start X greater than end X) calls onSwipeRight, and a
				// finger moving right calls onSwipeLeft.
				if (e1.getX() - e2.getX() > currentContext.getResources()
						.getInteger(R.integer.executive_page_swipe_min_distance)
						&& Math.abs(velocityX) > 200)

				{

					swipeListener.onSwipeRight();

					return true;

				}

				else if (e2.getX() - e1.getX() > currentContext
						.getResources().getInteger(
								R.integer.executive_page_swipe_min_distance)
						&& Math.abs(velocityX) > 200)

				{

					swipeListener.onSwipeLeft();

					return true;

				}

				return false;

			} catch (NullPointerException nullPointerEx) {
				nullPointerEx.printStackTrace();
				return false;
			}

		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every event, asks the parent not to intercept this touch stream, so an enclosing
		// container does not take the gesture away.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

}
