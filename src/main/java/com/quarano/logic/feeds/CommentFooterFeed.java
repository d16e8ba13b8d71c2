/*
 * Builds the footer shown under comments: an input feed for writing a new comment, plus the
 * commented object's id and its comment type from the element.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.CommentFooterFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Comment;

import org.w3c.dom.Element;

public class CommentFooterFeed extends Feed {
	public final String objectId;
	public final InputFeed comment;

	public final Comment.Types type;

	public CommentFooterFeed(Element n) {
		super(n);
		// The input feed is created here rather than read from XML, so each footer gets its own
		// instance.
		comment = new InputFeed("comment", "add a comment...", null, null, false, false, null);
		objectId = n.getAttribute("objectId");
		type = Comment.Types.valueOf(n.getAttribute("type"));
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new CommentFooterFeedView(ctx, this);
	}
}
