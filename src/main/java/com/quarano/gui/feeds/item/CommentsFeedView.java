/*
 * Shows an item's description line and its three latest comments as linkable text, with a "view
 * all N comments" line when there are more than three. The text is built inside the onDraw of an
 * inner horizontal layout and cached by comment count in lastComment. It is rebuilt only when that
 * count changes. Each line starts with the author's name wrapped in [a] markers, and the collected
 * names are passed to setLinkableText together with the text.
 */
package com.quarano.gui.feeds.item;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.HashSet;
import java.util.Set;

public class CommentsFeedView extends FeedView {

	protected static final int commentsLeftMargin =
			U.scaleIntX(U.i(R.integer.item_footer_feed_left_margin));

	private static final RelativeLayout.LayoutParams textViewLayoutParams =
			new RelativeLayout.LayoutParams(U.width - commentsLeftMargin - U.leftMargin,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

	static {
		CommentsFeedView.textViewLayoutParams.leftMargin = CommentsFeedView.commentsLeftMargin;
	}

	private final ItemFeed itemFeed;
	/**
	 * -1 never equals a list size, so the first draw always builds the text.
	 */
	private int lastComment = -1;

	public CommentsFeedView(final Context context, final Feed feed) {
		super(context, feed);

		itemFeed = (ItemFeed) feed;
		setBackgroundDrawable(null);

		final LinearLayout vll = new LinearLayout(context);
		vll.setOrientation(LinearLayout.VERTICAL);

		final LinkableTextView ltv = new LinkableTextView(context, itemFeed.item.id);
		ltv.setPadding(0, 0, 0, 0);

		final LinearLayout hll = new LinearLayout(context) {
			{
				// A LinearLayout skips onDraw unless this flag is cleared, and the text is built
				// there.
				setWillNotDraw(false);
			}

			@Override
			public void onDraw(final Canvas canvas) {
				// Rebuild the text only when the number of comments has changed
				if (lastComment != itemFeed.item.comments.size()) {
					lastComment = itemFeed.item.comments.size();
					final StringBuilder sb = new StringBuilder();
					final Set<String> names = new HashSet<String>();
					// The description line is added only when it is non-empty and the item is not
					// its own source item.
					if (!U.emptyStr(itemFeed.item.description)
							&& !itemFeed.item.id.equals(itemFeed.item.sourceItemId)) {
						sb.append("[a]").append(itemFeed.user.name).append(" [a]")
								.append(itemFeed.item.description).append('\n');
						names.add(itemFeed.user.name);
					}
					// E.g. 5 comments add "view all 5 comments", and the loop then starts at index
					// 2, so comments 2 to 4 are shown.
					if (itemFeed.item.comments.size() > 3) {
						sb.append("view all ").append(itemFeed.item.comments.size()).append(" comments\n");
					}
					// Sorting happens before the last three are picked, so the sort order decides
					// which comments appear.
					itemFeed.item.sortComments();
					for (int i = Math.max(0, itemFeed.item.comments.size() - 3); i < itemFeed.item.comments.size(); ++i) {
						final Comment c = Type.getComment(itemFeed.item.comments.get(i));
						final User u = Type.getUser(c.userId);
						sb.append("[a]").append(u.name).append(" [a]").append(c.text).append('\n');
						names.add(u.name);
					}
					// trim drops the trailing newline, and the HashSet keeps a name only once even
					// if that author wrote several lines.
					ltv.setLinkableText(sb.toString().trim(), names.toArray(new String[0]));
				}
			}
		};
		// An empty layout half of U.leftMargin wide and 1 px tall indents the text.
		hll.addView(new LinearLayout(context), U.leftMargin / 2, 1);
		hll.addView(ltv, U.width - U.leftMargin,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		vll.addView(hll);

		addView(vll);
	}

}
