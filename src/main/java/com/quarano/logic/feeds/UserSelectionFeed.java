/*
 * Pairs an existing EditText with a set of user strings, both kept as given, so a
 * UserSelectionFeedView can build its selection view around them.
 */
package com.quarano.logic.feeds;

import android.content.Context;
import android.widget.EditText;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.UserSelectionFeedView;

import java.util.Set;

public class UserSelectionFeed extends Feed {

    public final EditText editText;
    public final Set<String> users;

    public UserSelectionFeed(EditText editText, Set<String> users) {
        this.editText = editText;
        this.users = users;
    }

    @Override
    protected FeedView createView(Context context) {
        return new UserSelectionFeedView(context, this);
    }
}
