/*
 * Parses a featured cell that shows either a user or an item, and picks both the view and the
 * image source by whether a user was resolved.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.ItemCellView;
import com.quarano.gui.cells.UserCellView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class FeaturedCell extends Cell {

	public final User user;
	public final Item item;
	public final boolean hasBorder;

	public FeaturedCell(Element n) {
		super(U.parseFloat(n.getAttribute("columns")));
		user = Type.getUser(n.getAttribute("userId"));
		item = Type.getItem(n.getAttribute("itemId"));
		hasBorder = U.parseBoolean(n.getAttribute("hasBorder"));
	}

	@Override
	protected CellView createView(Context ctx) {
		// When user is null the item view is chosen, so such an element is expected to resolve an
		// item instead.
		return (user == null ? new ItemCellView(ctx, this) : new UserCellView(ctx, this));
	}

	public String getImageString() {
		// The user's image wins when both are set. When user is null this reads item.image, so
		// item must then be non-null.
		return (user != null ? user.image : item.image);
	}
}
