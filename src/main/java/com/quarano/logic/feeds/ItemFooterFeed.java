/*
 * Pairs an Item with a User for display through ItemFooterFeedView. It is built from an existing
 * Item or parsed from the itemId and userId attributes.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.ItemFooterFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class ItemFooterFeed extends Feed {
    public final Item item;
    public final User user;

    public ItemFooterFeed(Item item) {
        this.item = item;
        // The user comes from item.userId, so item must be non-null here; the XML path looks the
        // two up independently.
        user = Type.getUser(item.userId);
    }

    public ItemFooterFeed(Element xml) {
        super(xml);

        item = Type.getItem(xml.getAttribute("itemId"));
        user = Type.getUser(xml.getAttribute("userId"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new ItemFooterFeedView(context, this);
    }
}
