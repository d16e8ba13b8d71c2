/*
 * Shows the category picker for a variable. It loads the categories loader layout and builds one
 * CategoriesSelectionFeed per category, skipping the one whose name starts with "recommended". It
 * then sorts the feeds by tag order and hands them to the current FeedsScreen.
 */
package com.quarano.logic.requests.handlers.selections;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.feeds.CategoriesSelectionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.CategoryTree;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import java.util.Arrays;
import java.util.Comparator;

public class SelectionCategoriesHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance requestInstance)
	{
		Variable variable = Type.getVariable(requestInstance.args[0].toString());
		
		// Load xml
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_selection_categories), null), true);
		
		// Set feeds, skipping the "recommended" category
		FeedsScreen contentScreen = U.getFeedsScreen();
		CategoryTree[] categories = CategoryTree.get(null);
		// The array has one slot fewer than there are categories, so it is filled only when
		// exactly one name starts with "recommended" in any letter case; e.g. 6 categories with
		// one skipped fill feeds[0..4].
		Feed[] feeds = new Feed[categories.length - 1];
		int i = 0;
		for(CategoryTree category : categories)
		{
			if (!category.tag.name.toLowerCase().startsWith("recommended"))
			{
				feeds[i++] = new CategoriesSelectionFeed(variable, category.tag.id);
			}
		}
		
		Arrays.sort(feeds, new Comparator<Feed>()
		{
			@Override
			public int compare(Feed a, Feed b)
			{
				// Subtracting orders sorts ascending: orders 3 and 1 give 2, so the order-1 feed
				// comes first.
				return ((CategoriesSelectionFeed)a).tag.order - ((CategoriesSelectionFeed)b).tag.order;
			}
		});
		
		contentScreen.updateFeeds(Arrays.asList(feeds));
	}
}
