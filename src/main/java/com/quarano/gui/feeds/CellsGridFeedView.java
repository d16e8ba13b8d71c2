/*
 * Builds the grid feed as vertical rows of horizontal LinearLayouts, starting a new row every
 * columns cells, where columns comes from the first cell. A whole-number column count gives plain
 * rows; a fractional one sizes the cells from it and spreads the leftover width as equal spacer
 * views. All cell images are then asked to load.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.Feed;

public class CellsGridFeedView extends FeedView {

	private final CellsGridFeed cellsGridFeed;

	public CellsGridFeedView(Context context, Feed feed) {
		super(context, feed);

		cellsGridFeed = (CellsGridFeed) feed;

		if (cellsGridFeed.cells.length > 0) {
			// Only the first cell's columns value is used for the whole grid.
			int columns = (int) Math.floor(cellsGridFeed.cells[0].columns);
			
			if (columns == cellsGridFeed.cells[0].columns) {
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				LinearLayout ll0 = null;
				for (int i = 0; i < cellsGridFeed.cells.length; i++) {
					if (i % columns == 0) {
						ll0 = new LinearLayout(context);
						ll.addView(ll0);
					}
					ll0.addView(cellsGridFeed.cells[i].getView(context));
				}
				addView(ll);
			} else {
				// With columns 2.5 and a U.width of 1000, cells are 400 wide and two fit per row;
				// the 200 left over becomes three gaps of 66, before, between and after the cells.
				int cellWidth = (int) (U.width / cellsGridFeed.cells[0].columns);
				int padding = (U.width - (columns * cellWidth)) / (columns + 1);
				
				setBackgroundColor(cellsGridFeed.whiteBorder ? Drawables.whitePaint.getColor() : Drawables.dividerPaint.getColor());
				
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				LinearLayout ll0 = null;
				for (int i = 0; i < cellsGridFeed.cells.length; i++) {
					if (i % columns == 0) {
						// Each row gets a full-width spacer above it and a leading gap before its
						// first cell.
						ll.addView(new View(context), U.width, padding);
						
						ll0 = new LinearLayout(context);
						ll0.addView(new View(context), padding, 1);
						ll.addView(ll0);
					}
					
					ll0.addView(cellsGridFeed.cells[i].getView(context));
					ll0.addView(new View(context), padding, 1);
				}
				addView(ll);
			}
		}
		
		for (Cell c : cellsGridFeed.cells) {
			c.getView(context).loadImage();
		}
	}
}
