/*
 * Writes a price entry as a feed element with the item id, its owner's id and a showItem flag, and
 * exports the item and its owner.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class PriceFeed extends Feed {

    public final ParseObject item;
    public final boolean showItem;

    public PriceFeed(ParseObject item, boolean showItem) {
        this.item = item;
        this.showItem = showItem;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "itemId", item.getObjectId());
        xmlSerializer.attribute("", "userId", item.getParseUser("user").getObjectId());
        // showItem is passed through unchanged as the text true or false.
        xmlSerializer.attribute("", "showItem", "" + showItem);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        return new ParseObject[]{item, item.getParseUser("user")};
    }
}
