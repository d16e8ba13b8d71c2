/*
 * Holds what a purchase row needs: the item, the selected property for each key, and two callbacks
 * that the view may run.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.BuyFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Property;

import java.util.Map;

public class BuyFeed extends Feed {

	public final Item item;
	public final Map<String, Property> propertiesSelections;
	/**
	 * Both callbacks are stored exactly as passed. BuyFeedView decides which one runs.
	 */
	public final Runnable executorMpl;
	public final Runnable executorNotMpl;

	public BuyFeed(Item item, Map<String, Property> propertiesSelections, Runnable executorMpl, Runnable executorNotMpl) {
		this.item = item;
		this.propertiesSelections = propertiesSelections;
		this.executorMpl = executorMpl;
		this.executorNotMpl = executorNotMpl;
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new BuyFeedView(ctx, this);
	}
}
