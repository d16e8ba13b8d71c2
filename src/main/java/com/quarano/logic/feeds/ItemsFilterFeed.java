/*
 * Reads filter settings from XML and shows them through ItemsFilterFeedView. categories is kept as
 * raw attribute text, while filter and sortBy are parsed as integers with U.parseInt.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.ItemsFilterFeedView;

import org.w3c.dom.Element;

public class ItemsFilterFeed extends Feed {
    public final String categories;
    public final int filter;
    public final int sortBy;

    public ItemsFilterFeed(Element xml) {
        super(xml);

        // categories is stored unparsed, exactly as the attribute text.
        categories = xml.getAttribute("categories");
        filter = U.parseInt(xml.getAttribute("filter"));
        sortBy = U.parseInt(xml.getAttribute("sortBy"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new ItemsFilterFeedView(context, this);
    }
}
