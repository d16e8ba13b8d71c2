/*
 * Describes one user entry of a given kind, with the user resolved by id through Type, an optional
 * variable and object id, and a selection flag that stays mutable after construction; a
 * UserFeedView renders it.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.UserFeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;

public class UserFeed extends Feed {

    public static enum Types {
        USER, OTHER, FOLLOWING, FOLLOWINGS, BIRTHDAY, GIFT_PARTICIPANT;
    }
    public final Types type;
    public final User user;
    public boolean isSelected = false;
    public final Variable variable;
    public final String objectId;

    /**
     * Entries built in code have no object id and start unselected.
     */
    public UserFeed(Types type, String user, Variable variable) {
        this.type = type;
        this.user = Type.getUser(user);
        this.variable = variable;
        this.objectId = null;
    }

    public UserFeed(Element feedElement) {
        super(feedElement);
        // The type attribute must match a Types constant name exactly, or valueOf throws
        // IllegalArgumentException.
        this.type = Types.valueOf(feedElement.getAttribute("type"));
        this.user = Type.getUser(feedElement.getAttribute("userId"));
        this.variable = Type.getVariable(feedElement.getAttribute("variable"));
        this.objectId = feedElement.getAttribute("objectId");
        this.isSelected = U.parseBoolean(
                feedElement.getAttribute("isSelected"));
    }

    @Override
    protected FeedView createView(Context context) {
        return new UserFeedView(context, this);
    }
}
