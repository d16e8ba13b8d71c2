/*
 * Parses an XML element into an Order, found by its orderId attribute, and a Variable, found by
 * its variable attribute, and displays both through InputReviewFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.InputReviewFeedView;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;

public class InputReviewFeed extends Feed {
    public final Order order;
    public final Variable variable;

    public InputReviewFeed(Element xml) {
        super(xml);

        // The order and the variable are resolved independently, and neither lookup depends on the
        // other.
        order = Type.getOrder(xml.getAttribute("orderId"));
        variable = Type.getVariable(xml.getAttribute("variable"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new InputReviewFeedView(context, this);
    }
}
