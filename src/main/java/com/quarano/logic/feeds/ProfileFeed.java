/*
 * Parses a profile user, a sort order and a loading flag from XML and displays them through
 * ProfileFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;

public class ProfileFeed extends Feed {

    public final User user;
    public final boolean isLoading;
    /**
     * sortBy is the only mutable field, so the sort order can change after parsing while user and
     * isLoading stay fixed.
     */
    public int sortBy;

    public ProfileFeed(Element xml) {
        super(xml);

        user = Type.getUser(xml.getAttribute("userId"));
        sortBy = U.parseInt(xml.getAttribute("sortBy"));
        isLoading = U.parseBoolean(xml.getAttribute("isLoading"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new ProfileFeedView(context, this);
    }
}
