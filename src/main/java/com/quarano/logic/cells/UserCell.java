/*
 * Parses a user cell from its columns, userId and hasBorder attributes and renders it with a
 * UserCellView.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.UserCellView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class UserCell extends Cell {

	public final User user;
	public final boolean hasBorder;

	public UserCell(Element n) {
		super(U.parseFloat(n.getAttribute("columns")));
		// The user comes from the Type lookup by id, not from nested XML.
		user = Type.getUser(n.getAttribute("userId"));
		hasBorder = U.parseBoolean(n.getAttribute("hasBorder"));
	}

	@Override
	protected CellView createView(Context ctx) {
		return new UserCellView(ctx, this);
	}
}
