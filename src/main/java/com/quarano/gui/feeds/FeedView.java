/*
 * Serves as the base of the feed rows: a RelativeLayout with drawing helpers for star ratings and
 * divider lines, which subclasses call from onDraw. It also has reset and repaint hooks that do
 * nothing here and are overridden by subclasses that hold input views. The constructor does not
 * keep the feed; each subclass casts and stores its own copy.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.feeds.Feed;

public abstract class FeedView extends RelativeLayout {

    /**
     * Top and bottom inset of the vertical lines drawn by drawHorizontalDivider.
     */
    protected static final int horizontalDividerDy = U.scaleIntX(U.i(R.integer.horizontal_divider_dy));
    protected static final int textSize = U.scaleIntX(U.i(R.integer.text_size));

    public FeedView(Context context, Feed feed) {
	super(context);
    }

    protected void drawRating(Canvas canvas, int left, int top, int rating, float scale) {
	// Star spacing is the star bitmap width plus 10 percent in integer math, passed through
	// scaleIntX, then times scale; e.g. a 40 px star gives 44 before scaling.
	float dx = U.scaleIntX(U.bm(R.drawable.rating_star_on).getWidth() * 110 / 100) * scale;
	// Always draws five stars, the first `rating` of them "on": rating 3 gives three on and two
	// off, 0 or less gives all off, and 5 or more gives all on.
	for (int i = 0; i < 5; i++) {
	    U.drawBitmapScaled(canvas, scale, U.bm(i < rating ? R.drawable.rating_star_on : R.drawable.rating_star_off), Math.round(left + i * dx), top);
	}
    }

    protected void drawRating(Canvas canvas, int left, int top, int rating) {
	drawRating(canvas, left, top, rating, 1);
    }

    protected void drawDivider(Canvas canvas, int dy) {
	// Fills a band dy pixels tall that ends one pixel above the bottom edge.
	canvas.drawRect(0, getHeight() - 1 - dy, getWidth(), getHeight() - 1, Drawables.dividerPaint);
    }

    protected void drawDivider(Canvas canvas) {
	canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, Drawables.dividerPaint);
    }

    /**
     * Draws a vertical line at x, inset by horizontalDividerDy from the top and bottom.
     */
    protected void drawHorizontalDivider(Canvas canvas, int x) {
	canvas.drawLine(x, horizontalDividerDy, x, getHeight() - horizontalDividerDy, Drawables.dividerPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);
    }

    public void reset() {}

    public void repaint() {}
}
