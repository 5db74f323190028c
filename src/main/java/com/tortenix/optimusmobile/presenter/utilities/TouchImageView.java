/*
 * Shows a drawable through one matrix that maps it into the view, and lets touches change that
 * matrix. fitImageToView sets the base mapping whenever the drawable or the view size changes.
 * onTouchEvent passes every event to a ScaleGestureDetector, whose ScaleListener multiplies
 * saveScale and scales the matrix; the handler itself translates the matrix on a drag. After each
 * change fixTrans pulls the translation back into bounds worked out from origWidth and origHeight
 * times saveScale, so those fields and the matrix must always change together. The mode field,
 * shared by the handler and the listener, stops dragging while a pinch is in progress.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch (from 1 to 3 times) and pans with a drag. Each new image
 * is fitted into the view and centred. It draws through its image matrix, so its scale type is
 * MATRIX.
 */
public class TouchImageView extends ImageView {

	/**
	 * Values of mode: no gesture, a one-finger drag, or a pinch zoom.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** A touch that moves less than this many pixels is a click. */
	private static final int CLICK = 3;

	/**
	 * Bounds of saveScale; 1 is the fitted size, so the image is never zoomed smaller than fitted.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private Matrix matrix;
	private int mode = NONE;
	/**
	 * last is the finger position at the previous drag step; start is where the touch went down,
	 * used to tell a tap from a drag.
	 */
	private final PointF last = new PointF();
	private final PointF start = new PointF();
	/**
	 * Scratch array that fixTrans reads the matrix's nine values into.
	 */
	private final float[] values = new float[9];
	/** Zoom relative to the fitted image. */
	private float saveScale = 1f;
	/** Size of the fitted image at zoom 1. */
	private float origWidth, origHeight;
	/**
	 * Set only in onSizeChanged; they stay zero until layout, and while they are zero
	 * fitImageToView does nothing.
	 */
	private int viewWidth, viewHeight;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// The same Matrix object is changed in place throughout, and setImageMatrix is called
		// again after each change to apply it.
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * A new image starts fitted and centred, at zoom 1.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets the XML image before this class's constructor has run.
		if (matrix != null) {
			fitImageToView();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// A new size refits the image and drops any zoom or pan.
		fitImageToView();
	}

	/**
	 * Scales the image to fit inside the view, keeps its proportions, centres it and resets the
	 * zoom.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// saveScale is reset before the early return, so a pinch on an image that has not been
		// fitted yet starts from 1.
		saveScale = 1f;
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			// A drawable without a size (e.g. a colour) fills the view.
			drawableWidth = viewWidth;
			drawableHeight = viewHeight;
		}
		// The smaller ratio makes the whole image fit: a 400x200 image in a 200x300 view gives
		// min(0.5, 1.5) = 0.5, so it becomes 200x100 and is moved down by (300 - 100) / 2 = 100.
		float scale = Math.min((float) viewWidth / drawableWidth,
				(float) viewHeight / drawableHeight);
		origWidth = scale * drawableWidth;
		origHeight = scale * drawableHeight;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2f, (viewHeight - origHeight) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so onScaleBegin can set mode to ZOOM before the
		// switch below reads it.
		scaleDetector.onTouchEvent(event);
		PointF current = new PointF(event.getX(), event.getY());

		// Masking drops the pointer index bits, so a second finger's events match
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(current);
			start.set(last);
			mode = DRAG;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only a drag pans. During a pinch mode is ZOOM; after a second finger lifts it stays
			// NONE, so the remaining finger does not pan until a new touch goes down.
			if (mode == DRAG) {
				float deltaX = current.x - last.x;
				float deltaY = current.y - last.y;
				// getFixDragTrans drops the movement on an axis where the zoomed image fits, and
				// fixTrans then clamps what is left to the image's edges.
				float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
				float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
				matrix.postTranslate(fixTransX, fixTransY);
				fixTrans();
				// last moves even when the translation was clamped, so each step applies only the
				// new movement.
				last.set(current.x, current.y);
			}
			break;

		case MotionEvent.ACTION_UP:
			mode = NONE;
			// Measured from where the touch went down: under 3 pixels on both axes is a tap, so a
			// move of (2, 1) clicks and a move of (3, 0) does not.
			int xDiff = (int) Math.abs(current.x - start.x);
			int yDiff = (int) Math.abs(current.y - start.y);
			if (xDiff < CLICK && yDiff < CLICK) {
				performClick();
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}

		// The matrix is applied and the view redrawn after every event; returning true keeps the
		// rest of the gesture coming to this view.
		setImageMatrix(matrix);
		invalidate();
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// When clamping, scaleFactor is rewritten so the matrix gets only the part of the step
			// that stays in range: at saveScale 2.5 a factor of 1.5 would give 3.75, so saveScale
			// becomes 3 and the factor 3 / 2.5 = 1.2.
			float origScale = saveScale;
			saveScale *= scaleFactor;
			if (saveScale > MAX_SCALE) {
				saveScale = MAX_SCALE;
				scaleFactor = MAX_SCALE / origScale;
			} else if (saveScale < MIN_SCALE) {
				saveScale = MIN_SCALE;
				scaleFactor = MIN_SCALE / origScale;
			}

			// While the image is smaller than the view it zooms about the view's centre,
			// afterwards about the fingers.
			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
			} else {
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
						detector.getFocusY());
			}
			// Scaling about the fingers can uncover an edge, which fixTrans moves back.
			fixTrans();
			return true;
		}
	}

	/**
	 * Moves the image back so it never leaves a gap at an edge, and stays centred along a side
	 * where it is smaller than the view.
	 */
	private void fixTrans() {
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	/**
	 * Returns the shift that brings trans back into the allowed range, or 0 when it is already
	 * there. With content 600 in a view of 400 the range is -200 to 0, so trans 50 gives -50 and
	 * trans -250 gives 50; with content 300 only 50 is allowed.
	 */
	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			float centred = (viewSize - contentSize) / 2f;
			minTrans = centred;
			maxTrans = centred;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}

	/**
	 * No drag along a side where the image fits inside the view.
	 */
	private float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// Uses <= like getFixTrans, which keeps the image centred along such a side.
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}
}
