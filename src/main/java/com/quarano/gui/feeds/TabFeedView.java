/*
 * Shows a row of tabs whose selected index is stored in the feed's variable. A non-scrollable feed
 * draws equal-width tabs itself and tracks the pressed tab in feedBack. A scrollable feed instead
 * puts a LinearLayout of self-drawing text tabs inside a horizontal scroll view. In both cases,
 * choosing a tab writes its index into the variable and runs the feed's request if one is set.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.TabFeed;

public class TabFeedView extends FeedView {

	public TabFeedView(final Context context, final Feed feed) {
		super(context, feed);
		tabFeed = (TabFeed) feed;
		setBackgroundColor(0xffffffff);
		setLayoutParams(layoutParams);
		if (tabFeed.isScrollable) {
			final HorizontalScrollView hsv = new HorizontalScrollView(context) {

				// The first flag limits the jump to the initial layout, so later layouts keep the
				// user's scroll position.
				private boolean first = true;
				private final ScrollableTabFeedView stfv;

				{
					setHorizontalScrollBarEnabled(false);
					stfv = new ScrollableTabFeedView(context, tabFeed);
					addView(stfv, U.width, U.scaleIntX(U.i(R.integer.tab_feed_height)));
				}

				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					super.onLayout(changed, l, t, r, b);
					// scroll to the selected tab on the first layout pass
					if (first) {
						first = false;
						// The variable is parsed as an int and used as a child index, so it must
						// name an existing tab by the first layout.
						scrollTo(stfv.getChildAt(U.parseInt(tabFeed.variable.value)).getLeft(), 0);
					}
				}
			};
			addView(hsv);
		}
		else
			setWillNotDraw(false);
	}

	/**
	 * @see View#onDraw(Canvas)
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (!tabFeed.isScrollable) {
			// Dividers fall only between tabs, at i/n of the width: with 3 tabs on 900 px they are
			// at 300 and 600.
			for (int i = 1; i < tabFeed.tabs.length; i++)
				drawHorizontalDivider(canvas, (getWidth() * i / tabFeed.tabs.length));
			// Label i is centered at (2i+1)/(2n) of the width, e.g. tab 0 of 3 on 900 px at x 150.
			for (int i = 0; i < tabFeed.tabs.length; i++)
				canvas.drawText(tabFeed.tabs[i].text, (getWidth() * (i * 2 + 1) / (tabFeed.tabs.length * 2)), (getHeight() - Fonts.blackCenter.ascent) / 2, Fonts.blackCenter);
			// While a tab is pressed, a mask covers it. Otherwise the selected tab gets a red
			// underline inset by a tenth of the tab width on each side: a 300 px tab at x 0 is
			// underlined from 30 to 270.
			if (feedBack >= 0)
				canvas.drawRect(getWidth() * feedBack / tabFeed.tabs.length, 0, getWidth() * (feedBack + 1) / tabFeed.tabs.length, getHeight(), Drawables.titleFeedbackMask);
			else {
				final int w = getWidth() / tabFeed.tabs.length;
				final int x = U.parseInt(tabFeed.variable.value) * w;
				final int m = w / 10;
				canvas.drawRect(x + m, getHeight() - horizontalDividerDy / 2, x + w - m, getHeight(), Drawables.redPaint);
			}
			drawDivider(canvas);
		}
	}

	/**
	 * @see View#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		if (!tabFeed.isScrollable)
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// x times n over width maps the touch to a tab: x 650 on 900 px with 3 tabs gives
				// index 2.
				final int i = (int) (me.getX() * tabFeed.tabs.length / getWidth());
				// An existing press is dropped when a down event falls outside the row or on
				// another tab. Otherwise a press on any tab but the selected one starts feedback,
				// and pressing the selected tab shows nothing.
				if (feedBack >= 0) {
					if (me.getY() < 0 || me.getY() > getHeight() || i != feedBack) {
						feedBack = -1;
						invalidate();
					}
				}
				else if (i != (Integer) tabFeed.variable.value) {
					feedBack = i;
					invalidate();
				}
				return true;
			}
			case MotionEvent.ACTION_UP: {
				final int i = (int) (me.getX() * tabFeed.tabs.length / getWidth());
				// Selection changes only if the release lands on the pressed tab. Because pressing
				// the selected tab never sets feedBack, releasing on it changes nothing.
				if (i == feedBack) {
					tabFeed.variable.value = i;
					if (tabFeed.requestInstance != null)
						tabFeed.requestInstance.execute();
				}
				// Clearing on every release means lifting the finger over another tab cancels the
				// press.
				feedBack = -1;
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				feedBack = -1;
				invalidate();
				return true;
			}
		// For scrollable feeds, taps are handled by the tab text views' click listeners instead.
		return super.onTouchEvent(me);
	}

	private class ScrollableTabFeedView extends LinearLayout {
		
		public ScrollableTabFeedView(Context context, TabFeed tabFeed) {
			super(context);
			for (int i = 0; i < tabFeed.tabs.length; i++) {
				// j is a final copy of the loop index, so each anonymous tab keeps its own index.
				final int j = i;
				addView(new TextView(context) {

					{
						setBackgroundColor(0xffffffff);
						setWillNotDraw(false);
						setText(tabFeed.tabs[j].text);
						setPadding(U.width / 30, 0, U.width / 30, 0);
						setGravity(Gravity.CENTER_VERTICAL);
						setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								tabFeed.variable.value = j;
								if (tabFeed.requestInstance != null)
									tabFeed.requestInstance.execute();
							}
						});
					}

					/**
					 * @see View#onDraw(Canvas)
					 */
					@Override
					protected void onDraw(final Canvas canvas) {
						super.onDraw(canvas);
						// The selected tab's underline is inset by 1/40 of the screen width on
						// each side. A right-edge divider is drawn on every tab except the last.
						if (U.parseInt(tabFeed.variable.value) == j)
							canvas.drawRect(U.width / 40, getHeight() - horizontalDividerDy / 2, getWidth() - U.width / 40, getHeight(), Drawables.redPaint);
						if (j < tabFeed.tabs.length - 1)
							drawHorizontalDivider(canvas, getWidth() - 1);
						drawDivider(canvas);
					}

				}, LayoutParams.WRAP_CONTENT, U.scaleIntX(U.i(R.integer.tab_feed_height)));
			}
		}
		
	}

	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, U.scaleIntX(U.i(R.integer.tab_feed_height)));

	private final TabFeed tabFeed;
	/**
	 * -1 means no tab is pressed; otherwise this holds the index of the tab under the finger.
	 */
	private int feedBack = -1;

}
