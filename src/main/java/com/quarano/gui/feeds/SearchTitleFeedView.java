/*
 * Builds a search title bar. A back square, a search input and a search square sit in one row, and
 * the feed's tab view is stacked below them in a vertical container. The inner SearchInput tracks
 * which end square was pressed, highlights it and acts on ACTION_UP only when the release lands in
 * the same square within the bar height. Back runs the back request, and the search square opens
 * the search screen with no check on the typed text.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SearchTitleFeed;
import com.quarano.logic.requests.Requests;

public class SearchTitleFeedView extends FeedView {

	private final static RelativeLayout.LayoutParams layoutParams;
	private final static RelativeLayout.LayoutParams searchInputLayoutParams;
	private static final Bitmap leftButton;
	private static final Bitmap rightButton;
	/**
	 * Scaled icon sizes, used only to centre the icons in their squares.
	 */
	private final static int lbw, lbh, rbw, rbh;
	
	static {
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.titleFeedHeight);
		// Width subtracts just the two squares: with screen width 720, height 96 and leftMargin
		// 16, the input spans x 80 to 608.
		searchInputLayoutParams = new RelativeLayout.LayoutParams(U.width - layoutParams.height * 2, LayoutParams.FILL_PARENT);
		searchInputLayoutParams.leftMargin = layoutParams.height - U.leftMargin;
		leftButton = U.bm(R.drawable.action_icon_red_back);
		rightButton = U.bm(R.drawable.action_icon_red_search);
		lbw = U.scaleIntX(leftButton.getWidth());
		lbh = U.scaleIntX(leftButton.getHeight());
		rbw = U.scaleIntX(rightButton.getWidth());
		rbh = U.scaleIntX(rightButton.getHeight());
	}
	
	public SearchTitleFeedView(final Context context, final Feed feed) {
		super(context, feed);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		
		container.addView(new SearchInput(context, feed));
		// The tab view is stacked under the input row, so the whole view's height wraps both.
		container.addView(((SearchTitleFeed)feed).tab.getView(context));
	
		addView(container, U.width, LayoutParams.WRAP_CONTENT);
	}
	
	public static class SearchInput extends FeedView {
		
		private final SearchTitleFeed searchTitleFeed;
		
		/**
		 * -1 means nothing pressed, 0 the back square, 1 the search square.
		 */
		private int feedback = -1;
		
		public SearchInput(final Context context, final Feed feed) {
			super(context, feed);
			
			searchTitleFeed = (SearchTitleFeed)feed;
			setWillNotDraw(false);
			
			setLayoutParams(layoutParams);
			addView(searchTitleFeed.search.getView(context), searchInputLayoutParams);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Each icon is offset by half the leftover space so it sits in the middle of its
			// square.
			U.drawBitmapScaled(canvas, leftButton, (layoutParams.height - lbw) / 2, (layoutParams.height - lbh) / 2);
			U.drawBitmapScaled(canvas, rightButton, getWidth() - layoutParams.height + (layoutParams.height - rbw) / 2, (layoutParams.height - rbh) / 2);
			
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
					// On press only x decides the square; a press between the squares leaves
					// feedback at -1.
					if (event.getX() < layoutParams.height) {
						feedback = 0;
						invalidate();
					} else if (event.getX() > getWidth() - layoutParams.height) {
						feedback = 1;
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP: 
					// Requires the press and the release in the back square, with y inside the
					// bar.
					if (event.getX() < layoutParams.height && feedback == 0 && event.getY() < layoutParams.height)
						Requests.BACK.execute();
					else if (event.getX() > getWidth() - layoutParams.height && feedback == 1 && event.getY() < layoutParams.height)
						Requests.SEARCH_SCREEN.execute();
					
					// Reset after each release so the mask disappears on the next draw.
					feedback = -1;
					invalidate();
		        	break;
		        // Cancel resets feedback and redraws, running no request.
		        case MotionEvent.ACTION_CANCEL:
		        	feedback = -1;
		        	invalidate();
		        	break;
		        	
		        default:
		        	// Unhandled actions go to the superclass; ACTION_DOWN returns true so the UP
		        	// still arrives here.
		        	result = super.onTouchEvent(event);
			}
			
			return result;
	    }
		
	}
}
