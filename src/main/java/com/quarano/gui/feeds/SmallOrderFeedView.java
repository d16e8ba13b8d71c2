/*
 * Draws one order as a fixed-height row in a feed. The constructor looks up the item, buyer and
 * store from the order's ids, adds the item thumbnail as a child image, and tints the row gray
 * when a store views an order it has not opened. onDraw paints the text columns plus a rating, a
 * feedback button or a status line. dispatchDraw then stamps the order status over the thumbnail.
 * A touch release opens either the review form or the order screen. All geometry is in fortieths
 * of U.width.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SmallOrderFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class SmallOrderFeedView extends FeedView {

	public SmallOrderFeedView(final Context context, final Feed feed) {
		super(context, feed);
		smallOrderFeed = (SmallOrderFeed) feed;
		// Item, buyer and store are resolved once here, so every onDraw reuses them instead of
		// looking them up per frame.
		item = Type.getItem(smallOrderFeed.order.itemId);
		user = Type.getUser(smallOrderFeed.order.userId);
		store = Type.getUser(smallOrderFeed.order.storeId);
		// Only a store account gets the gray unopened highlight; a buyer's row is white whatever
		// hasOpened holds.
		setBackgroundColor(Type.getCurrentUser().isStore && !smallOrderFeed.order.hasOpened ? 0xfff0f0f0 : 0xffffffff);
		setLayoutParams(layoutParams);
		// Clearing this flag lets the framework call onDraw for this container, which the text
		// drawing below depends on.
		setWillNotDraw(false);
		final ImageView iv = new ImageView(context);
		U.loadBitmapIntoImageView(item.thumbnail, iv, false);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The thumbnail is a child, so it paints inside super.dispatchDraw, after onDraw and
		// before the status stamp drawn over it.
		addView(iv, itemImageLayoutParams);
	}

	/**
	 * @see FeedView#onDraw(Canvas)
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// A store sees the buyer's name and a buyer sees the store's name. Text starts at 12/40,
		// just right of the thumbnail, which ends at 11/40 (1/40 margin plus 10/40 width).
		canvas.drawText(Type.getCurrentUser().isStore ? user.name : store.name, U.width * 12 / 40, U.width * 2 / 40, Fonts.redLeftBold);
		// The item name is cut to half the screen width, ending at 32/40, so it stays clear of the
		// right-aligned price column anchored at 38/40.
		canvas.drawText(U.ellipsize(item.name, Fonts.blackLeftBold,
				U.width / 2), U.width * 12 / 40,
				U.width * 4 / 40, Fonts.blackLeftBold);
		canvas.drawText(smallOrderFeed.order.propertiesString, U.width * 12 / 40, U.width * 6 / 40, Fonts.blackLeft);
		// deliveryType indexes the labels array directly, so it must lie within
		// Order.deliveryTypes.
		canvas.drawText(Order.deliveryTypes[smallOrderFeed.order.deliveryType], U.width * 12 / 40, U.width * 8 / 40, Fonts.blackLeft);
		// A recorded review (zero or more) takes precedence. An unreviewed confirmed order gives a
		// buyer the feedback button. Every other case shows the status label picked by the enum's
		// ordinal.
		if (smallOrderFeed.order.review >= 0)
			drawRating(canvas, U.width * 12 / 40, U.width * 9 / 40, smallOrderFeed.order.review);
		else if (smallOrderFeed.order.status == Order.Statuses.CONFIRMED && !Type.getCurrentUser().isStore) {
			// The button spans 12/40 to 28/40, so its label is centered at their midpoint 20/40,
			// with its baseline at 21/80 inside the 17/80 to 23/80 band.
			canvas.drawRect(feedbackButton, Drawables.grayPaint);
			canvas.drawText("Leave Feedback", U.width * 20 / 40, U.width * 21 / 80, Fonts.blackCenter);
		}
		else
			canvas.drawText(Order.storeStatuses[smallOrderFeed.order.status.ordinal()], U.width * 12 / 40, U.width * 10 / 40, Fonts.blackLeft);
		// The price is rounded to a whole number and prefixed with the currency variable, e.g.
		// "12.6" shows as 13.
		canvas.drawText(Type.getVariable("currency").value.toString() + Math.round(U.parseFloat(smallOrderFeed.order.price)), U.width * 38 / 40, U.width * 2 / 40, Fonts.redRight);
		final int sc = Math.round(U.parseFloat(smallOrderFeed.order.shippingCost));
		// Any shipping cost that rounds to zero prints "free", so "0.4" also shows as free.
		canvas.drawText(sc == 0 ? "free" : Type.getVariable("currency").value.toString() + sc, U.width * 38 / 40, U.width * 4 / 40, Fonts.blackRight);
		canvas.drawText(U.formatDate(smallOrderFeed.order.createdAt), U.width * 38 / 40, U.width * 10 / 40, Fonts.blackRight);
		// At 6/40 the arrow sits at the vertical middle of the 12/40-tall row.
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.more_arrow), U.width * 39 / 40, U.width * 6 / 40);
		drawDivider(canvas);
	}

	/**
	 * @see FeedView#dispatchDraw(Canvas canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn by super first, so the stamp lands on top of the thumbnail, centered
		// near its right edge at its vertical middle.
		super.dispatchDraw(canvas);
		switch (smallOrderFeed.order.status) {
		case ACCEPTED:
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_accept), U.width * 10 / 40, U.width * 6 / 40);
			break;
		case REJECTED:
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_rejected), U.width * 10 / 40, U.width * 6 / 40);
			break;
		case DELIVERED:
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_shipped), U.width * 10 / 40, U.width * 6 / 40);
			break;
		default:
			break;
		}
	}

	/**
	 * @see FeedView#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		// Consuming the down event keeps the following up event coming to this view.
		boolean handled = true;
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// The button only counts under the same conditions that drew it (confirmed, buyer, no
			// review) and when the release is inside its rectangle. Any other release on the row
			// opens the order screen.
			if (smallOrderFeed.order.status == Order.Statuses.CONFIRMED && !Type.getCurrentUser().isStore && feedbackButton.contains(me.getX(), me.getY()) && smallOrderFeed.order.review < 0)
				Requests.REVIEW_FORM.execute(smallOrderFeed.order.id);
			else
				Requests.ORDER_SCREEN.execute(smallOrderFeed.order.id);
			break;
		default:
			// Moves and other actions go to the superclass, whose answer is returned.
			handled = super.onTouchEvent(me);
		}
		return handled;
	}

	/**
	 * Static params are computed from U.width at class load and shared by every row: full width,
	 * 12/40 of it tall, e.g. 1080 px wide gives 324 px.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width, U.width * 12 / 40);
	private static final RelativeLayout.LayoutParams itemImageLayoutParams = new RelativeLayout.LayoutParams(U.width * 10 / 40, U.width * 10 / 40);
	/**
	 * One rectangle serves both onDraw and onTouchEvent, so the drawn button and its hit area
	 * always match.
	 */
	private static final RectF feedbackButton = new RectF(U.width * 12 / 40, U.width * 17 / 80, U.width * 28 / 40, U.width * 23 / 80);

	static {
		// The 1/40 top margin plus the 10/40 thumbnail leaves 1/40 below it within the 12/40 row.
		itemImageLayoutParams.leftMargin = U.width / 40;
		itemImageLayoutParams.topMargin = U.width / 40;
	}

	private final User user, store;
	private final Item item;
	private final SmallOrderFeed smallOrderFeed;

}
