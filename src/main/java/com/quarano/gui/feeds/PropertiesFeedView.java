/*
 * Shows a collapsible property panel. A title strip holds the first primary property's type
 * description and a down arrow, and below it a horizontally scrolling three-row grid of property
 * cells. The panel starts folded, clipped to the title strip, unless some primary or "more" cell
 * is already selected. An ACTION_UP reaching this view toggles the fold. Cells report back through
 * callback: a cell with no property switches between the primary list and the full "more" list and
 * rebuilds the grid through fillGrid, and any other cell updates the feed's selectedProperties.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.cells.PropertyCellView;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.cells.PropertyCell;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.PropertiesFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropertiesFeedView extends FeedView {

	private final PropertiesFeed propertiesFeed;
	
	private final GridLayout gridLayout;
	
	/**
	 * folded clips the view to the title strip; moreState makes the grid list every "more" cell
	 * instead of the primaries.
	 */
	private boolean folded = true, moreState = false;
	
	public PropertiesFeedView(final Context context, final Feed feed) {
		super(context, feed);
		propertiesFeed = (PropertiesFeed)feed;
		
		setBackgroundColor(Color.WHITE);
		
		// The primaries are checked first, and the "more" cells only while still folded; one
		// selected cell is enough to start unfolded.
		for (PropertyCell propertyCell : propertiesFeed.primeries)
			if (propertyCell.isSelected) {
				folded = false;
				break;
			}
		
		if (folded)
			for (PropertyCell propertyCell : propertiesFeed.more)
				if (propertyCell.isSelected) {
					folded = false;
					break;
				}
		
		// Folding works by height alone: titleFeedHeight hides the grid below the strip, and
		// WRAP_CONTENT reveals it.
		setLayoutParams(new LinearLayout.LayoutParams(U.width, folded ? U.titleFeedHeight : LayoutParams.WRAP_CONTENT));
		setWillNotDraw(false);
		
		final LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// An empty spacer of title height pushes the grid below the title text, which onDraw
		// paints directly on the canvas.
		container.addView(new View(context), U.width, U.titleFeedHeight);
		
		final HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		gridLayout = new GridLayout(context);
		// With three rows and vertical orientation, cells fill each column top to bottom, three
		// per column, and extra columns grow sideways inside the scroll view.
		gridLayout.setRowCount(3);
		gridLayout.setOrientation(LinearLayout.VERTICAL);
		fillGrid();
		
		scrollView.addView(gridLayout);
		container.addView(scrollView);
		addView(container);
	}
	
	private final void fillGrid() {
		// Clears the grid so each call rebuilds it from the current moreState and selections.
		gridLayout.removeAllViews();
		final List<PropertyCellView> propertyCellViews = new ArrayList<PropertyCellView>();
		if (moreState) {
			// In more state the "add" cell leads, followed by every "more" cell, selected or not.
			gridLayout.addView(new PropertyCell("add").getView(U.getContext()));
			for (PropertyCell propertyCell : propertiesFeed.more)
				propertyCellViews.add((PropertyCellView)propertyCell.getView(U.getContext()));
		} else {
			// In the normal state the "more" cell leads, followed by all primaries and only the
			// selected "more" cells.
			gridLayout.addView(new PropertyCell("more").getView(U.getContext()));
			for (PropertyCell propertyCell : propertiesFeed.primeries)
				propertyCellViews.add((PropertyCellView)propertyCell.getView(U.getContext()));
			for (PropertyCell propertyCell : propertiesFeed.more)
				if (propertyCell.isSelected)
					propertyCellViews.add((PropertyCellView)propertyCell.getView(U.getContext()));
		}
		// Sorting uses PropertyCellView's natural order; the leading add/more cell is not in this
		// list, so it stays first in the grid.
		Collections.sort(propertyCellViews);
		for (PropertyCellView propertyCellView : propertyCellViews)
			gridLayout.addView(propertyCellView);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The title is drawn only when at least one primary exists; its baseline y is derived from
		// the font's ascent and the strip height.
		if (propertiesFeed.primeries.length > 0)
			canvas.drawText(propertiesFeed.primeries[0].property.typeDescription, 
					U.leftMargin, (U.titleFeedHeight - Fonts.blackLeftBold.ascent) / 2, Fonts.blackLeftBold);
        // The arrow is centred one and a half left margins in from the right edge, at the strip's
        // vertical middle.
        U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.down_arrow), U.width - U.leftMargin * 3 / 2, U.titleFeedHeight / 2);
        
        // Separates the title strip from the grid.
        canvas.drawLine(0, U.titleFeedHeight - 1, getWidth(), U.titleFeedHeight - 1, Drawables.dividerPaint);
        drawDivider(canvas);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		switch (event.getAction()) {
			// Returning true on ACTION_DOWN keeps this view receiving the matching ACTION_UP.
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				folded = !folded;
				setLayoutParams(new LinearLayout.LayoutParams(U.width, folded ? U.titleFeedHeight : LayoutParams.WRAP_CONTENT));
				// Redraw goes through U.invalidate rather than this view's own invalidate.
				U.invalidate();
				
	        	break;
	        	
	        default:
	        	result = super.onTouchEvent(event);
		}
		
		return result;
    }
	
	public void callback(final PropertyCell propertyCell) {
		if (propertyCell.property == null) {
			// A cell without a property acts as the list toggle, so the grid is rebuilt for the
			// other state.
			moreState = !moreState;
			fillGrid();
			U.invalidate();
		} else {
			// selectedProperties is keyed by property id: selecting adds the id and deselecting
			// removes it.
			if (propertyCell.isSelected)
				propertiesFeed.selectedProperties.add(propertyCell.property.id);
			else {
				propertiesFeed.selectedProperties.remove(propertyCell.property.id);
				// A deselected non-primary cell leaves the grid at once; primaries stay visible
				// when deselected.
				if (!propertyCell.property.isPrimary)
					gridLayout.removeView(propertyCell.getView(getContext()));
			}
		}
	}
	
}
