/*
 * Wraps one comment for display in a CommentFeedView. The comment is either given directly or
 * looked up by the commentId attribute.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.CommentFeedView;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class CommentFeed extends Feed {

	public final Comment comment;

	/**
	 * This constructor leaves id null.
	 */
	public CommentFeed(Comment comment) {
		this.comment = comment;
	}

	public CommentFeed(Element n) {
		super(n);
		comment = Type.getComment(n.getAttribute("commentId"));
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new CommentFeedView(ctx, this);
	}
}
