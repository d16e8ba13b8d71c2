/*
 * Writes an item footer as a feed element holding the item id and its owner's id, and exports the
 * item, its owner, its source item and that source item's owner.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ItemFooterFeed extends Feed {

    public final ParseObject item;

    public ItemFooterFeed(ParseObject item) {
        this.item = item;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "itemId", item.getObjectId());
        xmlSerializer.attribute("", "userId", item.getParseUser("user").getObjectId());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Requires a sourceItem pointer: the fourth element calls getParseUser on it, so an item
        // without one throws here instead of returning a shorter array.
        return new ParseObject[]{item, item.getParseUser("user"), item.getParseObject("sourceItem"),
                item.getParseObject("sourceItem").getParseUser("user")};
    }
}
