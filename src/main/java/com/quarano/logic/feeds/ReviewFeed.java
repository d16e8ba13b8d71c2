/*
 * Parses a review from XML: the reviewing user, an integer rating, an item thumbnail URL, the
 * review text and a creation time. The review then renders through ReviewFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.ReviewFeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Date;

import org.w3c.dom.Element;

public class ReviewFeed extends Feed {
    public final User user;
    public final int rating;
    public final String itemThumbnailUrl;
    public final String review;
    public final Date createdAt;

    public ReviewFeed(Element xml) {
        super(xml);

        user = Type.getUser(xml.getAttribute("userId"));
        rating = U.parseInt(xml.getAttribute("rating"));
        itemThumbnailUrl = xml.getAttribute("itemThumbnailUrl");
        review = xml.getAttribute("review");
        // createdAt is built from a long count of milliseconds since the epoch, as java.util.Date
        // expects, and U.parseLong converts the attribute text.
        createdAt = new Date(U.parseLong(xml.getAttribute("createdAt")));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new ReviewFeedView(context, this);
    }

}
