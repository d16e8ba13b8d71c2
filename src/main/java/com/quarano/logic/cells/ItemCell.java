/*
 * Parses an item cell from its columns, itemId and hasBorder attributes and renders it through an
 * ItemCellView.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.ItemCellView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class ItemCell extends Cell {

	public final Item item;
	public final boolean hasBorder;

	public ItemCell(Element n) {
		super(U.parseFloat(n.getAttribute("columns")));
		// The item is looked up by id through Type rather than built from nested XML.
		item = Type.getItem(n.getAttribute("itemId"));
		hasBorder = U.parseBoolean(n.getAttribute("hasBorder"));
	};
	
	@Override
	protected CellView createView(Context ctx) {
		return new ItemCellView(ctx, this);
	}
}
