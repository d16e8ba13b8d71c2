/*
 * Holds the cells of a scrolling row together with an fbConnect flag, built either from XML or
 * from code.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.CellsScrollerFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.cells.Cell;

import org.w3c.dom.Element;

public class CellsScrollerFeed extends Feed {

	public final Cell[] cells;
	public final boolean fbConnect;

	/**
	 * Leaves id null and fbConnect false.
	 */
	public CellsScrollerFeed(Cell[] cells) {
		this.cells = cells;
		fbConnect = false;
	}
	
	public CellsScrollerFeed(String id, Cell[] cells, boolean fbConnect) {
		super(id);
		this.cells = cells;
		this.fbConnect = fbConnect;
	}

	public CellsScrollerFeed(Element n) {
		super(n);
		fbConnect = U.parseBoolean(n.getAttribute("fbConnect"));
		// Cells are made from every child of this element, so all of its children must be cell
		// elements.
		cells = Cell.createListFromXml(n).toArray(new Cell[0]);
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new CellsScrollerFeedView(ctx, this);
	}
}
