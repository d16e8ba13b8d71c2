/*
 * Builds a title bar from an outer container holding a vertical LinearLayout, whose single child,
 * the nested Title, does all the drawing and touch handling. Title shows the feed's text or, when
 * that is null or empty, a small logo: red on white when isInvert is set, white on red otherwise.
 * Buttons are squares as wide as the bar is tall, with an optional one on the left and any number
 * on the right. A press records the button under the finger in feedback, and a release runs that
 * button's request only over the same button.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.TitleFeed;

public class TitleFeedView extends FeedView {

	public TitleFeedView(final Context context, final Feed feed) {
		super(context, feed);
		titleFeed = (TitleFeed) feed;
		setWillNotDraw(false);
		setLayoutParams(layoutParams);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(new Title(context, feed));
		addView(linearLayout, linearLayoutParams);
	}

	private static class Title extends FeedView {

		public Title(final Context context, final Feed feed) {
			super(context, feed);
			titleFeed = (TitleFeed) feed;
			setWillNotDraw(false);
			setLayoutParams(titleLayoutParams);
			if (titleFeed.isInvert)
				setBackgroundColor(Drawables.whitePaint.getColor());
			else
				setBackgroundColor(Drawables.redPaint.getColor());
		}

		/**
		 * @see FeedView#onDraw(Canvas)
		 */
		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			// Text width is the screen width minus one bar-height square per button: 1080 px wide,
			// 120 px tall, with a left button and two right ones leaves 720.
			int ellipsisWidth = U.width;
			if (titleFeed.leftButton != null)
				ellipsisWidth -= getHeight();
			if (titleFeed.rightButtons != null)
				ellipsisWidth -= getHeight() * titleFeed.rightButtons.length;
			if (titleFeed.isInvert) {
				if (titleFeed.text == null || titleFeed.text.length() == 0) {
					// The logo is centered vertically using its scaled height. Like the text, it
					// starts one left margin past the left button square when that button exists.
					final int th = U.scaleIntX(U.bm(R.drawable.logo_red_small).getHeight());
					U.drawBitmapScaled(canvas, U.bm(R.drawable.logo_red_small), titleFeed.leftButton == null ? U.leftMargin : getHeight() + U.leftMargin, (getHeight() - th) / 2);
				}
				else
					canvas.drawText(
							U.ellipsize(titleFeed.text, Fonts.redLeftBold, ellipsisWidth),
							titleFeed.leftButton == null ? U.leftMargin : getHeight() + U.leftMargin, (getHeight() - Fonts.redLeftBold.ascent) / 2,
							Fonts.redLeftBold);
				// Only the inverted white style draws a bottom divider.
				drawDivider(canvas);
			}
			else if (titleFeed.text == null || titleFeed.text.length() == 0) {
				final int th = U.scaleIntX(U.bm(R.drawable.logo_white_small).getHeight());
				U.drawBitmapScaled(canvas, U.bm(R.drawable.logo_white_small), titleFeed.leftButton == null ? U.leftMargin
						: getHeight() + U.leftMargin, (getHeight() - th) / 2);
			}
			else
				canvas.drawText(U.ellipsize(titleFeed.text, Fonts.whiteLeftBold, ellipsisWidth), titleFeed.leftButton == null ? U.leftMargin
						: getHeight() + U.leftMargin, (getHeight() - Fonts.redLeftBold.ascent) / 2, Fonts.whiteLeftBold);
			if (titleFeed.leftButton != null) {
				U.drawBitmapScaledCenterAligned(canvas, U.bm(U.r(titleFeed.leftButton.icon)), getHeight() / 2,
						getHeight() / 2);
				// The divider at x equal to the height separates the left button square from the
				// title.
				drawHorizontalDivider(canvas, getHeight());
			}
			if (titleFeed.rightButtons != null)
				for (int i = 0; i < titleFeed.rightButtons.length; i++) {
					// Right buttons count from the right edge: button 0 spans width-h to width,
					// button 1 spans width-2h to width-h, and a divider marks each square's left
					// edge.
					final int x = getWidth() - getHeight() * (i + 1);
					U.drawBitmapScaledCenterAligned(canvas, U.bm(U.r(titleFeed.rightButtons[i].icon)), getHeight() / 2 + x, getHeight() / 2);
					drawHorizontalDivider(canvas, x);
				}
			// feedback 0 masks the left square, and k above 0 masks right button k-1, from
			// width-h*k to width-h*(k-1), matching the layout above.
			if (feedback == 0)
				canvas.drawRect(0, 0, getHeight(), getHeight(), Drawables.titleFeedbackMask);
			else if (feedback > 0)
				canvas.drawRect(getWidth() - getHeight() * feedback, 0, getWidth() - getHeight() * (feedback - 1), getHeight(), Drawables.titleFeedbackMask);
		}

		/**
		 * @see FeedView#onTouchEvent(MotionEvent)
		 */
		@Override
		public boolean onTouchEvent(final MotionEvent me) {
			boolean handled = true;
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The left button is tested first. The right-button tests use strict bounds, so a
				// touch exactly on a square's edge selects nothing.
				if (titleFeed.leftButton != null && me.getX() < getHeight()) {
					feedback = 0;
					invalidate();
				}
				else if (titleFeed.rightButtons != null)
					for (int i = 0; i < titleFeed.rightButtons.length; i++)
						if (me.getX() < getWidth() - getHeight() * i && me.getX() > getWidth() - (i + 1) * getHeight()) {
							feedback = i + 1;
							invalidate();
							break;
						}
				break;
			case MotionEvent.ACTION_UP:
				// A request runs only when the release is over the same button recorded at press
				// time and still within the bar's height. Buttons without a request do nothing.
				if (titleFeed.leftButton != null && me.getX() < getHeight() && feedback == 0 && me.getY() < getHeight()) {
					if (titleFeed.leftButton.requestInstance != null)
						titleFeed.leftButton.requestInstance.execute();
				}
				else if (titleFeed.rightButtons != null)
					for (int i = 0; i < titleFeed.rightButtons.length; i++)
						if (me.getX() < getWidth() - getHeight() * i && me.getX() > getWidth() - (i + 1) * getHeight() && me.getY() < getHeight()
								&& feedback == i + 1) {
							if (titleFeed.rightButtons[i].requestInstance != null)
								titleFeed.rightButtons[i].requestInstance.execute();
							break;
						}
				// feedback is reset after every release, hit or not, so the mask disappears.
				feedback = -1;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				feedback = -1;
				invalidate();
				break;
			default:
				handled = super.onTouchEvent(me);
			}
			return handled;
		}

		private final TitleFeed titleFeed;
		/**
		 * -1 means no button is pressed, 0 the left button, and i+1 right button i.
		 */
		private int feedback = -1;

	}

	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private static final RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(U.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * The fixed title height is also the side of every button square, since Title derives them
	 * from getHeight().
	 */
	private static final RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, U.titleFeedHeight);

	private final TitleFeed titleFeed;
	private final LinearLayout linearLayout;

}
