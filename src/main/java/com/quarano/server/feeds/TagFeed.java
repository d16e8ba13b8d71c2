/*
 * Writes a tag as a feed element holding only the tag id, and exports the tag object itself.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class TagFeed extends Feed {

    public final ParseObject tag;

    public TagFeed(ParseObject tag) {
        this.tag = tag;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "tagId", tag.getObjectId());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // The export holds just the tag and none of the objects it points to.
        return new ParseObject[]{tag};
    }
}
