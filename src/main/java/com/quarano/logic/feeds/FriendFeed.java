/*
 * Holds one friend entry with an id, full name, image URL and callback. It is built directly in
 * code rather than from XML, and it passes itself to FriendFeedView for display.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.FriendFeedView;

public class FriendFeed extends Feed {

    public final String fbId, userFullName, imageUrl;
    /**
     * Both flags start false and are not final, so they can change after construction.
     */
    public boolean selected, sent;

    public final Runnable updateCallback;

    public FriendFeed(String fbId, String userFullName, String imageUrl, Runnable updateCallback) {
        this.fbId = fbId;
        this.userFullName = userFullName;
        this.imageUrl = imageUrl;
        this.updateCallback = updateCallback;

        selected = false;
        sent = false;
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new FriendFeedView(context, this);
    }
}
