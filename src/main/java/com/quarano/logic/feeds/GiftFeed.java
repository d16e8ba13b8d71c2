/*
 * Reads one gift entry from an XML element. The gift id is kept as text, the item and the target
 * and initiator users are resolved through Type lookups, and the request and comment counts are
 * parsed with U.parseInt. The entry then renders through GiftFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.GiftFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class GiftFeed extends Feed {
    public final String giftId;
    public final Item item;
    public final User target;
    public final User initiator;
    public final int requestsCount;
    /**
     * commentsCount is the only field that is not final, so it can be updated after parsing while
     * requestsCount stays fixed.
     */
    public int commentsCount;

    public GiftFeed(Element xml) {
        super(xml);

        giftId = xml.getAttribute("giftId");
        item = Type.getItem(xml.getAttribute("itemId"));
        target = Type.getUser(xml.getAttribute("targetId"));
        initiator = Type.getUser(xml.getAttribute("initiatorId"));
        requestsCount = U.parseInt(xml.getAttribute("requestsCount"));
        commentsCount = U.parseInt(xml.getAttribute("commentsCount"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new GiftFeedView(context, this);
    }
}
