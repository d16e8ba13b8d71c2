/*
 * Renders one row of the news list for a NewsFeed and routes taps on it to the matching screen.
 * The constructor adds a round-masked avatar on the left: the app icon for NONE and the OPEN_*
 * types, the initiator's thumbnail otherwise. When the feed has an item, that item's thumbnail
 * goes on the right. onDraw picks a text layout by feed type, shades unseen rows gray and ends
 * with a divider. onTouchEvent marks the feed seen on release and picks a request from the feed
 * type, objectId and where the tap landed. The areas it tests repeat the positions onDraw uses.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.handlers.screens.FeaturedScreenHandler;

public class NewsFeedView extends FeedView {

	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	private static final int nameY = U.scaleIntX(U.i(R.integer.news_feed_image_name_y));
	private static final int textY = U.scaleIntX(U.i(R.integer.news_feed_image_text_y));
	private static final int plusIconWidth = U.scaleIntX(U.bm(R.drawable.circle_plus_red_unselected).getWidth());
	
	/**
	 * Every row has the same fixed height taken from a resource, so the text positions below are
	 * fixed too.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, U.scaleIntX(U.i(R.integer.item_feed_height)));
	
	private static final RelativeLayout.LayoutParams imageViewLayoutParams;
	private static final RelativeLayout.LayoutParams secondImageViewLayoutParams;
	
	static {
		// The avatar is inset by imageLeft on each side of an imageSize square; e.g. size 100 and
		// inset 10 give an 80 by 80 image at (10, 10).
		imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize - 2 * imageLeft, imageSize - 2 * imageLeft);
		imageViewLayoutParams.leftMargin = imageLeft;
		imageViewLayoutParams.topMargin = imageLeft;
		
		// Item thumbnail on the right side
		secondImageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize - 2 * imageLeft, imageSize - 2 * imageLeft);
		// E.g. width 720, size 100 and inset 10 put the 80-wide thumbnail at x 610 to 690.
		secondImageViewLayoutParams.leftMargin = U.width - imageLeft - imageSize;
		secondImageViewLayoutParams.topMargin = imageLeft;
	}
	
	private final Bitmap moreArrow = U.bm(R.drawable.more_arrow);
	private final NewsFeed newsFeed;
	
	public NewsFeedView(Context context, Feed f) {
		super(context, f);
		newsFeed = (NewsFeed) f;

		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		
		// The mask paint is read from hasSeen at each draw, so once a tap marks the feed seen,
		// later draws show the white mask instead of the gray one.
		ImageView iv = new ImageView(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				U.drawCircleMask(canvas, this, newsFeed.hasSeen ? Drawables.whitePaint : Drawables.grayPaint, Drawables.whiteStroke2Paint);
			}
		};
		switch (newsFeed.type) {
		
		case NONE:
		case OPEN_EXPLORE:
		case OPEN_EXPLORE_DEALS:
		case OPEN_ITEM:
			iv.setImageResource(R.drawable.ic_launcher);
			break;
			
		default:
			// The last argument is the drawable used for the initiator's picture when the
			// thumbnail is not shown.
			U.loadBitmapIntoImageView(newsFeed.initiator.thumbnail, iv, false, R.drawable.user_default);
		
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(iv, imageViewLayoutParams);
		
		// Rows without an item get no right thumbnail; onDraw then draws a more arrow in that
		// space.
		if (newsFeed.item != null) {
			iv = new ImageView(context);
			U.loadBitmapIntoImageView(newsFeed.item.thumbnail, iv, false);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(iv, secondImageViewLayoutParams);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		String t;
		switch (newsFeed.type) {
		case NONE:
			// NONE text is expected to hold at least three newline-separated lines; with height
			// 130 and inset 10 they sit at y 40, 80 and 120.
			String[] t1 = newsFeed.text.split("\n");
			canvas.drawText(t1[0], imageLeft * 2 + imageSize, (getHeight() - imageLeft) / 3, Fonts.redLeftBold);
			canvas.drawText(t1[1], imageLeft * 2 + imageSize, (getHeight() - imageLeft) * 2 / 3, Fonts.blackLeft);
			canvas.drawText(t1[2], imageLeft * 2 + imageSize, getHeight() - imageLeft, Fonts.blackLeft);
			break;
			
		case OPEN_EXPLORE:
		case OPEN_EXPLORE_DEALS:
		case OPEN_ITEM:
			if (!newsFeed.hasSeen)
				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.grayPaint);
				
			// OPEN_ITEM rows read the item's name here, so they need a non-null item.
			canvas.drawText(newsFeed.type == NewsFeed.Types.OPEN_ITEM ? newsFeed.item.name : "Wishbox", imageLeft * 2 + imageSize, nameY, Fonts.redLeftBold);
			canvas.drawText(newsFeed.text, imageLeft * 2 + imageSize, textY, Fonts.grayLeft);
			
			t = U.getTimeDiff(newsFeed.createdAt);
			// With a thumbnail the time is shifted left by imageSize to stay clear of it.
			if (newsFeed.item != null)
				canvas.drawText(t, U.width - imageLeft * 3 - imageSize, nameY, Fonts.grayRight);
			else {
				canvas.drawText(t, U.width - imageLeft * 3, nameY, Fonts.grayRight);
				// The arrow is centered vertically and sits against the right margin.
				U.drawBitmapScaled(canvas, moreArrow, U.width - moreArrow.getWidth() - U.leftMargin, (getHeight() - moreArrow.getHeight()) / 2);
			}
			break;
			
		default:
			if (!newsFeed.hasSeen)
				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.grayPaint);
				
			// The name gets the width left after both images and four insets; e.g. width 720, size
			// 100 and inset 10 leave 480.
			canvas.drawText(U.ellipsize(newsFeed.initiator.name, Fonts.redLeftBold, U.width - imageLeft * 4 - imageSize * 2), imageLeft * 2 + imageSize, nameY, Fonts.redLeftBold);
			canvas.drawText(newsFeed.text, imageLeft * 2 + imageSize, textY, Fonts.grayLeft);
			
			t = U.getTimeDiff(newsFeed.createdAt);
			if (newsFeed.item != null)
				canvas.drawText(t, U.width - imageLeft * 3 - imageSize, nameY, Fonts.grayRight);
			else {
				canvas.drawText(t, U.width - imageLeft * 3, nameY, Fonts.grayRight);
				U.drawBitmapScaled(canvas, moreArrow, U.width - moreArrow.getWidth() - U.leftMargin, (getHeight() - moreArrow.getHeight()) / 2);
			}

			// The plus-icon branch falls through into the default branch, so every type in this
			// inner switch draws the divider and returns from here.
			switch (newsFeed.type) {
			case WANT_IT:
				// Stores get a plus icon to make an offer on the original item
				if (Type.getCurrentUser().isStore && newsFeed.item.id.equals(newsFeed.item.sourceItemId)) {
					// A non-empty objectId means an offer already exists; it selects the filled
					// icon, and onTouchEvent then opens that offer instead of the offer form.
					if (newsFeed.objectId != null && newsFeed.objectId.length() != 0)
						U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.circle_plus_red_selected), U.width - imageLeft * 3 - imageSize - plusIconWidth / 2, getHeight() * 3 / 4);
					else
						U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.circle_plus_red_unselected), U.width - imageLeft * 3 - imageSize - plusIconWidth / 2, getHeight() * 3 / 4);
				}
				
			default:
				drawDivider(canvas);
				return;
			}
		}
		// Only the NONE and OPEN_* branches reach this line.
		drawDivider(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// NONE rows are informational and leave touches to the parent class.
		if (newsFeed.type != NewsFeed.Types.NONE)
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Consuming the press is what makes the release come back to this view.
				return true;
				
			case MotionEvent.ACTION_UP:
				newsFeed.hasSeen = true;
				if (newsFeed.type == NewsFeed.Types.OPEN_EXPLORE)
					Requests.EXPLORE_SCREEN.execute();
				else if (newsFeed.type == NewsFeed.Types.OPEN_EXPLORE_DEALS)
					Requests.FEATURED_SCREEN.execute(FeaturedScreenHandler.Types.DEALS);
				else if (Type.getCurrentUser().isStore && newsFeed.type == NewsFeed.Types.WANT_IT && newsFeed.item.id.equals(newsFeed.item.sourceItemId) && U.inRadius(U.width - imageLeft * 3 - imageSize - plusIconWidth / 2 - me.getX(), getHeight() * 3 / 4 - me.getY(), plusIconWidth * 3 / 4)) {
					if (newsFeed.objectId != null && newsFeed.objectId.length() != 0)
						Requests.OFFER_SCREEN.execute(null, newsFeed.objectId);
					else
						Requests.STORE_OFFER_FORM.execute(newsFeed.item.id, newsFeed.initiator.id);
				} else if (newsFeed.item != null && (me.getX() > imageLeft + imageSize || newsFeed.type == NewsFeed.Types.OPEN_ITEM))
					switch (newsFeed.type) {
					case AUTO_OFFER:
					case OFFER:
						if (newsFeed.objectId != null)
							Requests.OFFER_SCREEN.execute(null, newsFeed.objectId);
						break;
						
					case OFFER_COMMENT:
						if (newsFeed.objectId != null) {
							Requests.OFFER_SCREEN.execute(null, newsFeed.objectId);
							// The parent screen opens first, then its comments.
							Requests.COMMENTS_SCREEN.execute(Comment.Types.OFFER, newsFeed.objectId);
						}
						break;
						
					case GIFT_IT:
					case GIFT_IT_CONFIRMATION:
					case GIFT_IT_REJECT:
					case GIFT_IT_REQUEST:
						if (newsFeed.objectId != null)
							Requests.GIFT_SCREEN.execute(newsFeed.objectId);
						break;
						
					case GIFT_IT_COMMENT:
						if (newsFeed.objectId != null) {
							Requests.GIFT_SCREEN.execute(newsFeed.objectId);
							Requests.COMMENTS_SCREEN.execute(Comment.Types.GIFT, newsFeed.objectId);
						}
						break;
						
					case ORDER_COMMENT:
						if (newsFeed.objectId != null) {
							Requests.ORDER_SCREEN.execute(newsFeed.objectId);
							Requests.COMMENTS_SCREEN.execute(Comment.Types.ORDER, newsFeed.objectId);
						}
						break;
						
					case ORDER_DELIVERED:
					case ORDER_CONFIRMED:
					case ORDER_PAID:
					case ORDER_ACCEPTED:
					case ORDER_REJECTED:
					case PAYPAL_PAYMENT_FAILED:
						if (newsFeed.objectId != null) {
							// Removing the cached order screen before opening it means the order
							// is loaded again rather than shown from the cache.
							ScreenCache.remove(Requests.ORDER_SCREEN, newsFeed.objectId);
							Requests.ORDER_SCREEN.execute(newsFeed.objectId);
						}
						break;
						
					default:
						ScreenCache.remove(Requests.ITEM_SCREEN, newsFeed.item.id);
						Requests.ITEM_SCREEN.execute(newsFeed.item.id);
					}
				else if (newsFeed.type == NewsFeed.Types.GROUP_MESSAGE)
					Requests.COMMENTS_SCREEN.execute(Comment.Types.GROUP, newsFeed.objectId);
				else if (newsFeed.type == NewsFeed.Types.PRIVATE_MESSAGE)
					Requests.COMMENTS_SCREEN.execute(Comment.Types.PRIVATE, newsFeed.objectId);
				else
					Requests.PROFILE_SCREEN.execute(newsFeed.initiator.id);
				// Every release on a non-NONE row is consumed; other actions such as move or
				// cancel go to the parent class.
				return true;
			}
		return super.onTouchEvent(me);
	}
}
