/*
 * Draws a location-search title bar: a back icon in a square at the left, a search icon in a
 * square at the right, and the feed's search input view between them. The outer view only wraps a
 * SearchInput. On ACTION_DOWN in either square, the view records which one was pressed and paints
 * a highlight mask. On ACTION_UP it runs the back request or the location-selection request only
 * if the release is in the same square, within the bar height. The request to the search square is
 * also skipped when the search text is blank.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SearchLocationTitleFeed;
import com.quarano.logic.requests.Requests;

public class SearchLocationTitleFeedView extends FeedView {

	private final static RelativeLayout.LayoutParams layoutParams;
	private final static RelativeLayout.LayoutParams searchInputLayoutParams;
	private static final Bitmap leftButton;
	private static final Bitmap rightButton;
	/**
	 * Icon sizes after scaling, used to centre each icon in its square.
	 */
	private final static int lbw, lbh, rbw, rbh;
	
	static {
		// Bar height is titleFeedHeight, and each end button is a square of that side.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.titleFeedHeight);
		// Input width is the screen width minus two squares and one leftMargin, starting
		// leftMargin before the left square ends: width 720, height 96 and margin 16 give 512px
		// wide at x 80.
		searchInputLayoutParams = new RelativeLayout.LayoutParams(U.width - layoutParams.height * 2 - U.leftMargin, LayoutParams.FILL_PARENT);
		searchInputLayoutParams.leftMargin = layoutParams.height - U.leftMargin;
		leftButton = U.bm(R.drawable.action_icon_red_back);
		rightButton = U.bm(R.drawable.action_icon_red_search);
		lbw = U.scaleIntX(leftButton.getWidth());
		lbh = U.scaleIntX(leftButton.getHeight());
		rbw = U.scaleIntX(rightButton.getWidth());
		rbh = U.scaleIntX(rightButton.getHeight());
	}
	
	public SearchLocationTitleFeedView(final Context context, final Feed feed) {
		super(context, feed);
		
		addView(new SearchInput(context, feed));
	}
	
	public static class SearchInput extends FeedView {
		
		private final SearchLocationTitleFeed searchLocationTitleFeed;
		
		/**
		 * Pressed square: -1 none, 0 back, 1 search; it drives both the highlight and the
		 * ACTION_UP check.
		 */
		private int feedback = -1;
		
		public SearchInput(final Context context, final Feed feed) {
			super(context, feed);
			
			searchLocationTitleFeed = (SearchLocationTitleFeed)feed;
			setWillNotDraw(false);
			
			setLayoutParams(layoutParams);
			addView(searchLocationTitleFeed.search.getView(context), searchInputLayoutParams);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Centring offset is (side - iconWidth) / 2 within each square.
			U.drawBitmapScaled(canvas, leftButton, (layoutParams.height - lbw) / 2, (layoutParams.height - lbh) / 2);
			U.drawBitmapScaled(canvas, rightButton, getWidth() - layoutParams.height + (layoutParams.height - rbw) / 2, (layoutParams.height - rbh) / 2);
			
			// Any value other than 0 or 1 draws no highlight.
			switch (feedback) {
				case 0:
					canvas.drawRect(0, 0, layoutParams.height, layoutParams.height, Drawables.titleFeedbackMask);
					break;
				case 1:
					canvas.drawRect(getWidth() - layoutParams.height, 0, getWidth(), layoutParams.height, Drawables.titleFeedbackMask);
					break;
			}
			
			drawDivider(canvas);
		}
		
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			boolean result = true;
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only x is tested on press; the y bound is checked on release.
					if (event.getX() < layoutParams.height) {
						feedback = 0;
						invalidate();
					} else if (event.getX() > getWidth() - layoutParams.height) {
						feedback = 1;
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP: 
					// Back fires only if the press began in the back square and ends there, inside
					// the bar height.
					if (event.getX() < layoutParams.height && feedback == 0 && event.getY() < layoutParams.height)
						Requests.BACK.execute();
					else if (event.getX() > getWidth() - layoutParams.height && feedback == 1 && event.getY() < layoutParams.height && 
								searchLocationTitleFeed.search.variable.value.toString().trim().length() > 0)
						Requests.SELECTION_SEARCH_LOCATION.execute(searchLocationTitleFeed.variable.id, searchLocationTitleFeed.search.variable.value);
					
					// Cleared after every release, whether or not a request ran, so the highlight
					// never sticks.
					feedback = -1;
					invalidate();
		        	break;
		        // A cancelled gesture also clears the highlight without running anything.
		        case MotionEvent.ACTION_CANCEL:
		        	feedback = -1;
		        	invalidate();
		        	break;
		        	
		        // Other actions, such as moves, go to the superclass; returning true on
		        // ACTION_DOWN keeps the gesture coming here.
		        default:
		        	result = super.onTouchEvent(event);
			}
			
			return result;
	    }
		
	}
	
}
