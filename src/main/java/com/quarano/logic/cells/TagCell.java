/*
 * Resolves a tag by id through Type, taken either from a direct argument or from the tagId
 * attribute, and shows it in a TagCellView of the given column width.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.TagCellView;
import com.quarano.logic.types.Tag;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class TagCell extends Cell {

	public final Tag tag;

	public TagCell(String id, float columns) {
		super(columns);
		tag = Type.getTag(id);
	}

	public TagCell(Element n) {
		super(U.parseFloat(n.getAttribute("columns")));
		tag = Type.getTag(n.getAttribute("tagId"));
	}
	
	@Override
	protected CellView createView(Context ctx) {
		return new TagCellView(ctx, this);
	}
}
