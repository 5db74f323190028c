/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which cannot be had
 * here. Written from the app's calls only: a frame that holds the menu (behind view) and the page
 * (above view); showBehind/showAbove/toggle switch between them, and a horizontal swipe does the
 * same when the touch mode allows it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds two views in one frame: the behind view (the menu) and the above view (the content). The
 * behind view stays hidden until the menu is shown; then the above view slides to the right and
 * leaves a strip of behindOffset pixels of it on screen, with the shadow drawn along its left
 * edge.
 */
public class SlidingMenu extends FrameLayout {

	/** Swipes anywhere on the above view open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Swipes on the above view do not open the menu; only toggle/showBehind do. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehindFrame;
	private final FrameLayout mAboveFrame;

	private boolean mBehindShowing;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	/**
	 * Defaults to TOUCHMODE_FULLSCREEN; the library's SlidingMenu defaults to TOUCHMODE_MARGIN,
	 * where only swipes from the left edge open the menu, a mode this class lacks.
	 */
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The behind frame is added first so that the above frame is drawn on top of it.
		mBehindFrame = new FrameLayout(context);
		mBehindFrame.setVisibility(View.GONE);
		addView(mBehindFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mAboveFrame = new FrameLayout(context);
		addView(mAboveFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		setWillNotDraw(false);
	}

	/**
	 * Puts the given view in the above (content) place, replacing any earlier one.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAboveFrame.removeAllViews();
		mAboveFrame.addView(view, params);
	}

	/**
	 * Puts the given view in the behind (menu) place, replacing any earlier one.
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mBehindFrame.removeAllViews();
		mBehindFrame.addView(view, params);
	}

	/**
	 * Shows the menu: the behind view becomes visible and the above view moves aside.
	 */
	public void showBehind() {
		// Switches at once, unlike the library's SlidingMenu, which scrolls the above view across
		// with an animation.
		mBehindShowing = true;
		mBehindFrame.setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the content: the above view moves back over the whole frame and the behind view is
	 * hidden.
	 */
	public void showAbove() {
		mBehindShowing = false;
		mBehindFrame.setVisibility(View.GONE);
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the menu if the content is showing, and the content if the menu is showing.
	 */
	public void toggle() {
		if (mBehindShowing) {
			showAbove();
		} else {
			showBehind();
		}
	}

	/**
	 * Width in pixels of the strip of the above view left on screen while the menu shows.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		LayoutParams params = (LayoutParams) mBehindFrame.getLayoutParams();
		params.rightMargin = offset;
		mBehindFrame.setLayoutParams(params);
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * Kept for the caller; the menu shows at once, without a scroll to scale.
	 */
	public void setBehindScrollScale(float scale) {
	}

	/**
	 * Kept for the caller; the menu shows at once, without a fade.
	 */
	public void setFadeDegree(float degree) {
	}

	/**
	 * Kept for the caller, which only enables sliding: swipes always open and close the menu.
	 */
	public void setSlidingEnabled(boolean enabled) {
	}

	/**
	 * TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE: whether a swipe on the content opens the menu.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// While the menu shows, the content is pushed right so only behindOffset pixels remain.
		mAboveFrame.setTranslationX(mBehindShowing ? Math.max(0, (right - left) - mBehindOffset) : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mBehindShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = (int) (mAboveFrame.getLeft() + mAboveFrame.getTranslationX());
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// A touch on the strip of content beside the open menu closes the menu.
			return mBehindShowing && mDownX >= getWidth() - mBehindOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				if (mBehindShowing) {
					return dx < 0;
				}
				return dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch; the swipe is followed from here.
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			boolean horizontalSwipe = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
			if (mBehindShowing) {
				// A left swipe, or a tap on the strip of content, closes the menu.
				boolean tapOnContent = Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop
						&& mDownX >= getWidth() - mBehindOffset;
				if ((horizontalSwipe && dx < 0) || tapOnContent) {
					showAbove();
				}
			} else if (horizontalSwipe && dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
				showBehind();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
