/*
 * Builds one item card as a vertical stack of section views, each made from the same feed: user
 * title, image, buttons, description, links, comments and a "more" row. The comments section
 * starts at zero size and onDraw switches its layout parameters when the item gains or loses
 * comments, tracked by commentExpanded.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.gui.feeds.item.ButtonsFeedView;
import com.quarano.gui.feeds.item.CommentsFeedView;
import com.quarano.gui.feeds.item.DescriptionFeedView;
import com.quarano.gui.feeds.item.ImageFeedView;
import com.quarano.gui.feeds.item.LinksFeedView;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.gui.feeds.item.UserTitleFeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.types.Item;

public class ItemFeedView extends FeedView {
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private static final LinearLayout.LayoutParams commentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * A 0×0 size hides the comments section while leaving it in the stack.
	 */
	private static final LinearLayout.LayoutParams emptyCommentLayoutParams = new LinearLayout.LayoutParams(0, 0);

	private final ItemFeed itemFeed;
	private final CommentsFeedView commentsFeedView;
	/**
	 * Records which layout parameters the comments view has now, so they change only when
	 * emptiness flips and not on every draw.
	 */
	private boolean commentExpanded = false;

	public ItemFeedView(Context context, Feed feed) {
		super(context, feed);
		this.itemFeed = (ItemFeed) feed;

		setLayoutParams(layoutParams);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(new UserTitleFeedView(context, feed));
		ll.addView(new ImageFeedView(context, feed));
		ll.addView(new ButtonsFeedView(context, feed));
		ll.addView(new DescriptionFeedView(context, feed));
		ll.addView(new LinksFeedView(context, feed));
		ll.addView(commentsFeedView = new CommentsFeedView(context, feed));
		// Starts collapsed, which matches commentExpanded being false; the first draw expands it
		// if comments exist.
		commentsFeedView.setLayoutParams(emptyCommentLayoutParams);
		ll.addView(new MoreFeedView(context, feed));
		addView(ll);

		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// the comments view is collapsed to zero size while the item has no comments
		if (itemFeed.item.comments.isEmpty() && commentExpanded) {
			commentsFeedView.setLayoutParams(emptyCommentLayoutParams);
			commentExpanded = false;
		} else if (!itemFeed.item.comments.isEmpty() && !commentExpanded) {
			commentsFeedView.setLayoutParams(commentLayoutParams);
			commentExpanded = true;
		}
	}

	/**
	 * Gives callers the item this card shows, straight from its feed.
	 */
	public Item getItem() {
		return itemFeed.item;
	}
}
