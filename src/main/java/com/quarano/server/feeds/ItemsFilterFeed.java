/*
 * Carries a category string plus integer filter and sort codes into one feed element; the values
 * are written exactly as given, with no validation or mapping here.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ItemsFilterFeed extends Feed {

    public final String categories;
    public final int filter;
    public final int sortBy;

    public ItemsFilterFeed(String categories, int filter, int sortBy) {
        this.categories = categories;
        this.filter = filter;
        this.sortBy = sortBy;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "categories", categories);
        xmlSerializer.attribute("", "filter", "" + filter);
        xmlSerializer.attribute("", "sortBy", "" + sortBy);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Refers to no Parse objects, so it returns an empty array.
        return new ParseObject[0];
    }
}
