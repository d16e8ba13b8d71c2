/*
 * Writes an order as a feed element holding only its id, and exports the order's item, seller and
 * buyer along with the order itself.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class OrderFeed extends Feed {

    private final ParseObject order;

    public OrderFeed(ParseObject order) {
        this.order = order;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "orderId", order.getObjectId());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Array order is item, seller, buyer, with the order last.
        return new ParseObject[]{order.getParseObject("item"), order.getParseUser("userSeller"),
                order.getParseUser("userBuyer"), order};
    }
}
