/*
 * Holds a row of cells, either parsed from the element's children or passed in, and can list the
 * image of each cell.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.CellsFeaturedFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.FeaturedCell;

import org.w3c.dom.Element;

public class CellsFeaturedFeed extends Feed {
	public final Cell[] cells;

	public CellsFeaturedFeed(String id, Cell[] cells) {
		super(id);
		this.cells = cells;
	}

	public CellsFeaturedFeed(Element n) {
		super(n);
		cells = Cell.createListFromXml(n).toArray(new Cell[0]);
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new CellsFeaturedFeedView(ctx, this);
	}

	/**
	 * Every cell must be a FeaturedCell because each is cast. The result holds one image string
	 * per cell, in the same order.
	 */
	public String[] getImageStrings() {
		String[] imageStrings = new String[cells.length];
		for(int i = 0; i < imageStrings.length; ++i) {
			imageStrings[i] = ((FeaturedCell)cells[i]).getImageString();
		}
		return imageStrings;
	}
}
