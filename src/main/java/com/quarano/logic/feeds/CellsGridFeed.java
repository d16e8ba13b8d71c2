/*
 * Holds a grid of cells, either built from the element's child elements or given directly, plus a
 * whiteBorder flag read by the view.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.CellsGridFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.cells.Cell;

import org.w3c.dom.Element;

public class CellsGridFeed extends Feed {
	public final boolean whiteBorder;
	public final Cell[] cells;

	/**
	 * No id is passed to Feed here, so id stays null.
	 */
	public CellsGridFeed(Cell[] cells, boolean whiteBorder) {
		this.cells = cells;
		this.whiteBorder = whiteBorder;
	}

	public CellsGridFeed(Element n) {
		super(n);
		whiteBorder = U.parseBoolean(n.getAttribute("whiteBorder"));
		cells = Cell.createListFromXml(n).toArray(new Cell[0]);
	}
	@Override
	protected FeedView createView(Context ctx) {
		return new CellsGridFeedView(ctx, this);
	}
}
