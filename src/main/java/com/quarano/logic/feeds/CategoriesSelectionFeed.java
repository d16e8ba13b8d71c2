/*
 * Pairs a categories variable with a tag resolved by id for a CategoriesSelectionFeedView. The
 * feed's id stays null because the no-argument Feed constructor runs.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.CategoriesSelectionFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Tag;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

public class CategoriesSelectionFeed extends Feed {

	public final Variable categories;
	public final Tag tag;

	public CategoriesSelectionFeed(Variable categories, String id) {
		this.categories = categories;
		tag = Type.getTag(id);
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new CategoriesSelectionFeedView(ctx, this);
	}
}
