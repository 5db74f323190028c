/*
 * Handles touches on its own text. A down or up event over a ClickableSpan is consumed, and the
 * span's onClick runs on the up event. findLinkAt maps the touch point into layout coordinates,
 * picks the line, rejects points beyond that line's ends and reads the spans at that character
 * offset.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * <pre>
 * TextView for the tweet text of a news row. Its links (web addresses, hashtags,
 * mentions) open when tapped, but a tap anywhere else on the text is not taken:
 * it goes on to the row behind it, which expands or collapses the tweet. A plain
 * TextView with a LinkMovementMethod would swallow every tap on its text.
 * </pre>
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only down and up events are examined; move and cancel events always return false.
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && getText() instanceof Spanned) {
			ClickableSpan link = findLinkAt(event);
			if (link != null) {
				// The link opens when the finger is lifted; the down event is taken so that the
				// up event comes to this view.
				if (action == MotionEvent.ACTION_UP) {
					link.onClick(this);
				}
				return true;
			}
		}
		// Returning false on the down event hands this touch to the parent row.
		return false;
	}

	/**
	 * Returns the link under the touch point, or null when the point is on plain text or on the
	 * empty space beside a line.
	 */
	private ClickableSpan findLinkAt(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null) {
			return null;
		}
		// Converts view coordinates to layout coordinates by removing padding and adding scroll;
		// e.g. a touch at x=50 with 16 px of left padding and no scroll lands at x=34.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();

		int line = layout.getLineForVertical(y);
		// Needed because getOffsetForHorizontal returns the nearest character, so without this
		// check a tap past the end of a line would hit a link that ends there.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);

		ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		// When links overlap, the first span returned wins.
		return links.length != 0 ? links[0] : null;
	}
}
