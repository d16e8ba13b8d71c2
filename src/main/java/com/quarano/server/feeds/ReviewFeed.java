/*
 * Turns a review record into a feed element with the author id, rating, text, creation time and,
 * when available, the reviewed item's thumbnail URL. It exports the author and the reviewed user.
 */
package com.quarano.server.feeds;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ReviewFeed extends Feed {

    public final ParseObject review;
    public final ParseObject item;

    public ReviewFeed(ParseObject po) {
        this.review = po;
        // The reviewed item is read once here and may be null; appendToXml checks it before use.
        this.item = po.getParseObject("item");
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "userId", review.getParseUser("user").getObjectId());
        xmlSerializer.attribute("", "rating", "" + review.getInt("rating"));
        xmlSerializer.attribute("", "review", review.getString("feedbackString"));
        // The thumbnail attribute is added only when both the item and its itemPhotoThumbnail file
        // exist, so the element may lack it.
        if (item != null) {
            ParseFile pf = item.getParseFile("itemPhotoThumbnail");
            if (pf != null)
                xmlSerializer.attribute("", "itemThumbnailUrl", pf.getUrl());
        }
        xmlSerializer.attribute("", "createdAt", "" + review.getCreatedAt().getTime());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Neither the review nor its item is exported, only the author and the target user.
        return new ParseObject[]{review.getParseUser("user"), review.getParseUser("userTarget")};
    }
}
