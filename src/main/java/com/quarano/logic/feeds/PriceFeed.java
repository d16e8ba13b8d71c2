/*
 * Parses an item, a user and a showItem flag from XML attributes, each looked up or parsed
 * independently, and renders through PriceFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.PriceFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class PriceFeed extends Feed {

    public final Item item;
    public final User user;
    public final boolean showItem;

    public PriceFeed(Element xml) {
        super(xml);

        item = Type.getItem(xml.getAttribute("itemId"));
        user = Type.getUser(xml.getAttribute("userId"));

        // No field here depends on another, so the order of these assignments does not matter.
        showItem = U.parseBoolean(xml.getAttribute("showItem"));
    }
/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new PriceFeedView(context, this);
    }

}
