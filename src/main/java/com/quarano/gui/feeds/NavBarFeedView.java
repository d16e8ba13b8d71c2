/*
 * Draws a five-tab bottom navigation bar for a NavBarFeed and turns presses on it into navigation
 * requests. The constructor sizes the view from the bar bitmap. onDraw paints the bar, overlays
 * the highlight for the feed's selected index, and adds a red count badge while the unread_news
 * variable is above zero. onTouchEvent maps a press to a tab index and runs that tab's entry in
 * NavBarFeed.requests, asking first through a popup when the feed has a confirmMessage. A press on
 * the tab that is already selected acts on the last back-stack entry instead.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.NavBarFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class NavBarFeedView extends FeedView {

	private static final Bitmap background = U.bm(R.drawable.navbar);
	private static final Bitmap selected = U.bm(R.drawable.navbar_selected);
	
	/**
	 * Full screen width, and the bar bitmap's height passed through the scaling helper; static, so
	 * it is computed once with the screen width known at class load.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width, U.scaleIntX(background.getHeight()));

	// Unread news badge, drawn over the news tab
	private static final int circleR = U.width / 32;
	/**
	 * The center sits at 13/20 of the width and a quarter of the bar height; e.g. width 640 gives
	 * radius 20 and center x 416, inside the fourth tab (384 to 512).
	 */
	private static final RectF circle = new RectF(U.width * 13 / 20 - circleR, layoutParams.height / 4 - circleR, U.width * 13 / 20 + circleR, layoutParams.height / 4 + circleR);
	
	private final NavBarFeed navBarFeed;
	
	public NavBarFeedView(Context context, Feed f) {
		super(context, f);
		navBarFeed = (NavBarFeed) f;

		setLayoutParams(layoutParams);
		setGravity(Gravity.BOTTOM);
		// Without clearing this flag a layout skips onDraw, and neither the bar nor the badge
		// would appear.
		setWillNotDraw(false);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		U.drawBitmapScaled(canvas, background, 0, 0);
		// The arguments pick the selected tab's fifth of the highlight bitmap; e.g. selected 2
		// with a 500-wide bitmap gives 200 to 300, placed at two fifths of the screen width.
		U.drawBitmapScaled(canvas, selected, background.getWidth() * navBarFeed.selected / 5, 0, background.getWidth() * (navBarFeed.selected + 1) / 5, background.getHeight(), U.width * navBarFeed.selected / 5, 0);
		
		if ((Integer) Type.getVariable("unread_news").value > 0) {
			canvas.drawOval(circle, Drawables.redPaint);
			canvas.drawText(Type.getVariable("unread_news").value.toString(), (circle.left + circle.right) / 2, (circle.top + circle.bottom) / 2 + Fonts.whiteCenterSmall.descent, Fonts.whiteCenterSmall);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// The bar is split into five equally wide tabs
			final int i = (int) (me.getX() * 5 / getWidth());
			if (i != navBarFeed.selected) {
				if (navBarFeed.confirmMessage != null) {
					// The tab's request runs only from the popup's click callback, so dismissing
					// the popup leaves the current tab in place.
					PopupDialog.show(navBarFeed.confirmMessage[0], navBarFeed.confirmMessage[1], navBarFeed.confirmMessage[2], navBarFeed.confirmMessage[3], new PopupDialog.PopupDialogListener() {
						@Override
						public void onClick() {
							NavBarFeed.requests[i].execute();
						}
					});
				} else {
					NavBarFeed.requests[i].execute();
				}
			} else if (BackStack.last() != null) {
				switch (BackStack.last().request) {
				case CATEGORIES_SCREEN:
					Requests.EXPLORE_SCREEN.execute();
					break;
					
				case NEWS_SCREEN:
				case HOME_SCREEN:
				case PROFILE_SCREEN:
					Requests.REFRESH.execute();
					
				default:
					break;
				}
			}
		}
		return super.onTouchEvent(me);
	}
}
