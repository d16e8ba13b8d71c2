/*
 * Resolves one Order from the orderId attribute and renders through SmallOrderFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.SmallOrderFeedView;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class SmallOrderFeed extends Feed {

    /**
     * param and isChanged are not set from XML; they start as null and false and stay writable
     * after construction.
     */
    public Object param;
    public boolean isChanged = false;
    public final Order order;

    public SmallOrderFeed(Element xml) {
        super(xml);
        order = Type.getOrder(xml.getAttribute("orderId"));
    }
/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new SmallOrderFeedView(context, this);
    }

}
