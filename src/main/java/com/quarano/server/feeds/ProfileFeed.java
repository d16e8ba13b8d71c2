/*
 * Describes a user's profile view as a feed element with the user id, an integer sort code and a
 * loading flag, and exports only that user.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ProfileFeed extends Feed {

    public final ParseUser user;
    public final int sortBy;
    public final boolean isLoading;

    public ProfileFeed(ParseUser user, int sortBy, boolean isLoading) {
        this.user = user;
        this.sortBy = sortBy;
        this.isLoading = isLoading;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "userId", user.getObjectId());
        // sortBy and isLoading are written as decimal and true/false text; neither is checked
        // here.
        xmlSerializer.attribute("", "sortBy", "" + sortBy);
        xmlSerializer.attribute("", "isLoading", "" + isLoading);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        return new ParseObject[]{user};
    }
}
