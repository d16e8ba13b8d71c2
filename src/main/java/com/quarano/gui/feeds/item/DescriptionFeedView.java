/*
 * Stacks an item's name and its source item's description in a vertical layout on a white row. The
 * name is drawn on a small custom view that opens the item screen when tapped, and the description
 * goes into an ExpandableTextView. Either part is left out when its text is empty.
 */
package com.quarano.gui.feeds.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarano.U;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.views.ExpandableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class DescriptionFeedView extends FeedView {

	private final ItemFeed itemFeed;

	public DescriptionFeedView(final Context context, final Feed feed) {
		super(context, feed);

		itemFeed = (ItemFeed) feed;
		setBackgroundColor(Color.WHITE);

		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		if (!U.emptyStr(itemFeed.item.name)) {
			View v = new View(context) {
				{
					setWillNotDraw(false);
				}

				@Override
				protected void onDraw(final Canvas canvas) {
					super.onDraw(canvas);
					// With the baseline at -ascent, the top of the text sits at the view's top
					// edge; x is 1/40 of the screen width.
					canvas.drawText(itemFeed.item.name, U.width / 40,
							-Fonts.blackLeftBold.ascent, Fonts.blackLeftBold);
				}

				@Override
				public boolean onTouchEvent(final MotionEvent me) {
					// ACTION_DOWN is claimed so that ACTION_UP, which opens the item screen,
					// reaches this view.
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							return true;
						case MotionEvent.ACTION_UP:
							Requests.ITEM_SCREEN.execute(itemFeed.item.id);
							return true;
					}
					return super.onTouchEvent(me);
				}
			};
			// The name view is 1.2 times the font height tall, leaving room below the text.
			ll.addView(v, U.width, Fonts.blackLeftBold.height * 12 / 10);
		}

		// The description is taken from the source item, not from the item in the feed.
		final String description = Type.getItem(itemFeed.item.sourceItemId).description;
		if (!U.emptyStr(description)) {
			ll.addView(new ExpandableTextView(context, description, Fonts.blackLeft,
					U.width * 39 / 40, U.width / 40));
		}

		addView(ll);
	}

}
