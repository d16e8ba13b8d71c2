/*
 * Produces the same output as OrderFeed, an element holding only the order id and an export of
 * item, seller, buyer and order; only the class attribute differs.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SmallOrderFeed extends Feed {

    private final ParseObject order;

    public SmallOrderFeed(ParseObject order) {
        this.order = order;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        // The class attribute, taken from getSimpleName, is what separates this element from the
        // one OrderFeed writes.
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "orderId", order.getObjectId());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        return new ParseObject[]{order.getParseObject("item"), order.getParseUser("userSeller"),
                order.getParseUser("userBuyer"), order};
    }
}
