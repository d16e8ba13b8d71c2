/*
 * Draws a white strip a tenth of the width tall, split into three equal columns: the source item's
 * GOTit count, its want count and this item's like count. Releasing a touch in a column opens the
 * users screen for that list. The source item is looked up once in the constructor, and each draw
 * reads its counts from that object.
 */
package com.quarano.gui.feeds.item;

import static com.quarano.U.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;

public class LinksFeedView extends FeedView {
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 10);
	private final ItemFeed itemFeed;
	private final Item sourceItem;

	public LinksFeedView(Context context, Feed feed) {
		super(context, feed);
		itemFeed = (ItemFeed) feed;
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		sourceItem = Type.getItem(itemFeed.item.sourceItemId);
		
	}
	
	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Two dividers at one and two thirds of the width, spanning the middle 60% of the height.
		for (int i=1 ; i<3 ; i++)
			canvas.drawLine(getWidth() * i / 3, getHeight() * 2 / 10, getWidth() * i / 3, getHeight() * 8 / 10, Drawables.redStroke2Paint);
		
		// The labels are centred in their columns at 1/6, 3/6 and 5/6 of the width.
		canvas.drawText(sourceItem.totalGotitCount + " GOTit", getWidth() / 6, (getHeight() - Fonts.redCenter.ascent) / 2, Fonts.redCenter);
		canvas.drawText(sourceItem.wantCount + " Want it", getWidth() * 3 / 6, (getHeight() - Fonts.redCenter.ascent) / 2, Fonts.redCenter);
		canvas.drawText(itemFeed.item.likesCount + " Likes", getWidth() * 5 / 6, (getHeight() - Fonts.redCenter.ascent) / 2, Fonts.redCenter);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: return true;
		case MotionEvent.ACTION_UP:
			// The column is x divided by a third of width. On a 1080 px width, x = 500 gives
			// 500/360 = 1, the wanters list. Any value outside 0 to 2 falls to default and is
			// still consumed.
			switch ((int) (event.getX() / (width / 3))) {
			case 0: Requests.USERS_SCREEN.execute(itemFeed.item.sourceItemId, UsersScreenHandler.Types.GOTTERS); return true;
			case 1: Requests.USERS_SCREEN.execute(itemFeed.item.sourceItemId, UsersScreenHandler.Types.WANTERS); return true;
			// Likers are keyed by this item's id, while the other two lists use the source item
			// id.
			case 2: Requests.USERS_SCREEN.execute(itemFeed.item.id, UsersScreenHandler.Types.LIKERS);            return true;
			default: return true;
			}
		default: return super.onTouchEvent(event);
		}
	}
}
