/*
 * Draws a feed item's header: the poster's round avatar, their name and the post's age, and for
 * non-store posters a second line naming a store or location. The constructor decides that line
 * once. A store poster gets none. Otherwise the line shows the source item's owner when that owner
 * is a store, or else the item's store text, falling back to the source item's. onDraw picks one
 * of three layouts from those fields. onTouchEvent uses the same fields to send a tap on the lower
 * right area to a store profile, a location item list or the poster's profile.
 */
package com.quarano.gui.feeds.item;

import static com.quarano.U.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.ItemsScreenHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class UserTitleFeedView extends FeedView {
	/**
	 * The row height is the scaled item_feed_height enlarged by 20%; for example, 100 px becomes
	 * 120.
	 */
	public static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleIntX(i(R.integer.item_feed_height)) * 12/10);
	/**
	 * The avatar is a square of 90% of the row height: 108 px for a 120 px row.
	 */
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(layoutParams.height * 9/10, layoutParams.height * 9/10);
	/**
	 * Used as the right inset of the time label.
	 */
	private static final int leftMargin = layoutParams.height/20;
	private static final int textLeft;
	static {
		// For a 120 px row, the left margin is 120/20 = 6 and the top margin is 6*12/10 = 7,
		// because integer division runs first.
		imageViewLayoutParams.leftMargin = layoutParams.height/20;
		imageViewLayoutParams.topMargin = layoutParams.height/20 * 12/10;
		// Text starts one row height from the left, past the avatar's margin plus width (6 + 108 =
		// 114 < 120).
		textLeft = layoutParams.height;
	}
	
	private final ItemFeed itemFeed;
	private final User store;
	private final String location;
	
	public UserTitleFeedView(Context context, Feed feed) {
		super(context, feed);
		itemFeed = (ItemFeed) feed;
		
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		
		// Add a circle cut imageview of the user
		ImageView iv = new ImageView(context) {
			// The mask is drawn after the image, so it lies on top of it.
			@Override protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
			}
		};
		loadBitmapIntoImageView(itemFeed.user.thumbnail, iv, false, R.drawable.user_default);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(iv, imageViewLayoutParams);
		
		// Get the store or the location
		if (itemFeed.user.isStore) {
			// A store poster has no second line, so both fields stay null.
			this.store = null;
			this.location = null;
			
		} else {
			// The source item's owner decides the second line; a null owner is handled like a
			// non-store one.
			Item si = Type.getItem(itemFeed.item.sourceItemId);
			User s = Type.getUser(si.userId);
			if (s != null && s.isStore) {
				this.store = s;
				this.location = null;
			} else {
				this.store = null;
				// The item's own store text takes precedence. The source item's text is used only
				// when it is empty, and an empty result leaves location null.
				String l = itemFeed.item.store;
				if (emptyStr(l))
					l = si.store;
				if (emptyStr(l))
					this.location = null;
				else
					this.location = l;
			}
		}
	}
	
	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Store posters, and posters with no second line, draw one line at half height. Otherwise
		// the name and time move up to a third of the height, and the store or location sits at
		// two thirds.
		if (itemFeed.user.isStore) {
			// Store name
			drawChainedTextBitmap(bm(R.drawable.icon_store), textLeft, getHeight()/2)
			.append(" ", Fonts.blackLeftBold)
			.append(ellipsize(itemFeed.user.name, Fonts.blackLeftBold, width*2/3), Fonts.blackLeftBold)
			.drawLeft(canvas);
			
			// Time
			String t = getTimeDiff(itemFeed.item.createdAt);
			drawChainedTextBitmap(bm(R.drawable.icon_clock), width - leftMargin, getHeight()/2)
			.append(" " + t, Fonts.blackLeft)
			.append("  ", Fonts.blackLeft)
			.drawRight(canvas);
			
		} else if (location == null && store == null) {
			// User name
			drawChainedTextBitmap(ellipsize(itemFeed.user.name, Fonts.blackLeftBold, width*2/3), Fonts.blackLeftBold, textLeft, getHeight()/2).drawLeft(canvas);
			
			// Time
			String t = getTimeDiff(itemFeed.item.createdAt);
			drawChainedTextBitmap(bm(R.drawable.icon_clock), width - leftMargin, getHeight()/2)
			.append(" " + t, Fonts.blackLeft)
			.append("  ", Fonts.blackLeft)
			.drawRight(canvas);
			
		} else {
			// User name
			drawChainedTextBitmap(ellipsize(itemFeed.user.name, Fonts.blackLeftBold, width*2/3), Fonts.blackLeftBold, textLeft, getHeight()/3).drawLeft(canvas);
			
			// Time 
			String t = getTimeDiff(itemFeed.item.createdAt);
			drawChainedTextBitmap(bm(R.drawable.icon_clock), width - leftMargin, getHeight()/3)
			.append(" " + t, Fonts.blackLeft)
			.append("  ", Fonts.blackLeft)
			.drawRight(canvas);
			
			// Draw store or location
			if (store == null)
				drawChainedTextBitmap(ellipsize(location, Fonts.blackLeft, width*2/3), Fonts.blackLeft, textLeft, getHeight()*2/3)
					.drawLeft(canvas);
			else {
				// A store owner is shown with the store icon, while a location is drawn as plain
				// text.
				drawChainedTextBitmap(bm(R.drawable.icon_store), textLeft, getHeight()*2/3)
					.append(" ", Fonts.blackLeft)
					.append(ellipsize(store.name, Fonts.blackLeft, width*2/3), Fonts.blackLeft)
					.drawLeft(canvas);
			}
		}
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: return true;
		case MotionEvent.ACTION_UP:
			// Only the lower half, right of the avatar, opens the second-line target: a store
			// takes precedence over a location. Any other tap opens the poster's profile.
			if (event.getY() > getHeight()/2 && event.getX() > textLeft) {
				if (store != null)
					Requests.PROFILE_SCREEN.execute(store.id);
				else if (emptyStr(location))
					Requests.PROFILE_SCREEN.execute(itemFeed.user.id);
				else
					Requests.ITEMS_SCREEN.execute(location, ItemsScreenHandler.Types.LOCATION);
			} else
				Requests.PROFILE_SCREEN.execute(itemFeed.user.id);
			// Every release is consumed, so no tap passes through to the parent.
			return true;
		default: return super.onTouchEvent(event);
		}
	}
}
