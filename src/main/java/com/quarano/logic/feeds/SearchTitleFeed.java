/*
 * Reads nothing from XML beyond what the base Feed takes. Each instance builds a fixed search
 * input and a four-tab bar, then renders through SearchTitleFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.SearchTitleFeedView;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;

public class SearchTitleFeed extends Feed {
    /**
     * These initializers run after super(xml), and the tabs appear in array order: People, Stores,
     * Items, Hashtags.
     */
    public final InputFeed search = new InputFeed("explore_search_string", "search for people, stores, items...", null, null, false, false, null);
    public final TabFeed tab = new TabFeed("tab_search", Requests.SEARCH_SCREEN.create(), false, new TabFeed.Tab[] { new TabFeed.Tab("People"), new TabFeed.Tab("Stores"), new TabFeed.Tab("Items"), new TabFeed.Tab("Hashtags")});

    public SearchTitleFeed(Element xml) { super(xml); }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new SearchTitleFeedView(context, this);
    }
}
