/*
 * Resolves one Order from the orderId attribute of an XML element through Type.getOrder and passes
 * itself to OrderFeedView for display.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.OrderFeedView;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class OrderFeed extends Feed {
    public final Order order;

    public OrderFeed(Element xml) {
        super(xml);

        order = Type.getOrder(xml.getAttribute("orderId"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new OrderFeedView(context, this);
    }
}
