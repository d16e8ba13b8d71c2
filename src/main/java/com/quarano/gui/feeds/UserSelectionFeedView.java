/*
 * Wraps a UserSelectionFeed in a feed row: the constructor casts and stores the feed and sets a
 * white background, and adds no children or drawing of its own.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quarano.U;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.UserSelectionFeed;

public class UserSelectionFeedView extends FeedView {

	private static final RelativeLayout.LayoutParams layoutParams =
			new RelativeLayout.LayoutParams(U.width, RelativeLayout.LayoutParams.WRAP_CONTENT);

	private final UserSelectionFeed userSelectionFeed;

	public UserSelectionFeedView(final Context context, final Feed feed) {
		super(context, feed);
		userSelectionFeed = (UserSelectionFeed) feed;
		setBackgroundColor(Color.WHITE);
	}

}
