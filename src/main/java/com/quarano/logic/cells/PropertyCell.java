/*
 * Wraps either a property or a plain title in a cell that always spans four columns. Each
 * constructor sets one of the two and leaves the other null.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.PropertyCellView;
import com.quarano.logic.types.Property;

public class PropertyCell extends Cell {

	public final Property property;
	public final String title;
	/**
	 * Unlike the other fields this is mutable, so the selection can change after the cell is
	 * built.
	 */
	public boolean isSelected;

	public PropertyCell(Property p) {
		super(4F);
		property = p;
		title = null;
	}

	public PropertyCell(String title) {
		super(4F);
		property = null;
		this.title = title;
	}

	@Override
	protected CellView createView(Context ctx) {
		return new PropertyCellView(ctx, this);
	}
}
