/*
 * Wraps an Item, its User and an isFinal flag for display through ItemFeedView. It is built either
 * from an existing Item or from XML attributes.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.ItemFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class ItemFeed extends Feed {
    public final Item item;
    public final User user;
    public final boolean isFinal;

    public ItemFeed(Item item, boolean isFinal) {
        this.item = item;
        // Here the user is derived from the item's userId, whereas the XML constructor reads a
        // separate userId attribute.
        user = Type.getUser(item.userId);
        this.isFinal = isFinal;
    }

    public ItemFeed(Element xml) {
        super(xml);

        item = Type.getItem(xml.getAttribute("itemId"));
        user = Type.getUser(xml.getAttribute("userId"));
        isFinal = U.parseBoolean(xml.getAttribute("isFinal"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new ItemFeedView(context, this);
    }
}
