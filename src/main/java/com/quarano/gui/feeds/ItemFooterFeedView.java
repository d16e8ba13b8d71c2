/*
 * Draws a footer strip of rounded-rectangle action buttons below an item and turns a touch
 * released inside a button into a request. The constructor fixes two or three equal-width button
 * rectangles once. It uses two when the current user is the store that owns the feed, or when the
 * source item has no offer minimum price, and three otherwise. onDraw and onTouchEvent repeat the
 * same branching, so each rect index keeps the same label and action. Any state that is set (sale
 * price, want, offered, gotit) is drawn with the red accept icon and red text.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFooterFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

/**
 * ViewPresenter: a ItemFooterFeed's View
 * 
 * @see com.quarano.logic.feeds.ItemFooterFeed
 */
public class ItemFooterFeedView extends FeedView {

	/**
	 * The height is 5/40 of the screen width U.width, so a width of 720 gives 90 px; the same
	 * static params object is shared by every instance.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.width * 5 / 40);
	private final ItemFooterFeed itemFooterFeed;
	private final Item sourceItem;
	private final RectF[] rects;

	public ItemFooterFeedView(Context context, final Feed feed) {
		super(context, feed);

		itemFooterFeed = (ItemFooterFeed) feed;
		// sourceItem supplies offerMinPrice and the offered flag, which choose the layout and the
		// highlight of the Offer button.
		sourceItem = Type.getItem(itemFooterFeed.item.sourceItemId);
		setBackgroundColor(-1);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);

		// The margin m is a tenth of the height and the bottom edge is at nine tenths; for a
		// height of 90, m is 9 and h is 81, so the buttons span y 9 to 81.
		int m = layoutParams.height / 10;
		int h = layoutParams.height * 9 / 10;
		// Two buttons cover the store owner (Sale, Offer) and items with no offer minimum price
		// (Want, GOTit); every other case gets three.
		if ((Type.getCurrentUser() != null && Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(itemFooterFeed.user.id)) || sourceItem.offerMinPrice == 0) {
			rects = new RectF[2];
			for (int i = 0; i < rects.length; ++i) {
				// Each half is inset by m on both sides; for a width of 720 and m of 9, rect 0
				// spans 9 to 351 and rect 1 spans 369 to 711.
				rects[i] = new RectF(U.width * i / 2 + m, m, U.width * (i + 1) / 2 - m, h);
			}
		} else {
			rects = new RectF[3];
			for (int i = 0; i < rects.length; ++i) {
				// For thirds of a width of 720 with m of 9, the rects span 9 to 231, 249 to 471
				// and 489 to 711.
				rects[i] = new RectF(U.width * i / 3 + m, m, U.width * (i + 1) / 3 - m, h);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The corner radius is a tenth of nine tenths of the height; a height of 90 gives h of 81
		// and a radius of 8 after integer division.
		int h = getHeight() * 9 / 10;
		for (RectF rect : rects) {
			canvas.drawRoundRect(rect, h / 10, h / 10, Drawables.blackStroke2Paint);
		}

		// This is the same ownership test as in the constructor, so only rects 0 and 1 are used
		// here.
		if (Type.getCurrentUser() != null && Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(itemFooterFeed.user.id)) {
			// A positive salePrice shows the Sale button as already done.
			if (itemFooterFeed.item.salePrice > 0) {
				Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
				// Each label is centred on its rect's horizontal midpoint and on the view's
				// vertical middle.
				U.drawChainedTextBitmap(bitmap, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).append(" Sale it", Fonts.redLeft).drawCentered(canvas);
			} else {
				U.drawChainedTextBitmap("Sale it", Fonts.blackLeft, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).drawCentered(canvas);
			}
			U.drawChainedTextBitmap("Offer it", Fonts.blackLeft, (int) ((rects[1].left + rects[1].right) / 2), getHeight() / 2).drawCentered(canvas);
		} else {
			if (sourceItem.offerMinPrice > 0) {

				if (itemFooterFeed.item.want) {
					Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
					U.drawChainedTextBitmap(bitmap, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).append(" Want it", Fonts.redLeft).drawCentered(canvas);
				} else {
					U.drawChainedTextBitmap("Want it", Fonts.blackLeft, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).drawCentered(canvas);
				}

				if (sourceItem.offered) {
					Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
					U.drawChainedTextBitmap(bitmap, (int) ((rects[1].left + rects[1].right) / 2), getHeight() / 2).append(" Offer it", Fonts.redLeft).drawCentered(canvas);
				} else {
					U.drawChainedTextBitmap("Offer it", Fonts.blackLeft, (int) ((rects[1].left + rects[1].right) / 2), getHeight() / 2).drawCentered(canvas);
				}

				if (itemFooterFeed.item.gotit) {
					Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
					U.drawChainedTextBitmap(bitmap, (int) ((rects[2].left + rects[2].right) / 2), getHeight() / 2).append(" GOTit", Fonts.redLeft).drawCentered(canvas);
				} else {
					U.drawChainedTextBitmap("GOTit", Fonts.blackLeft, (int) ((rects[2].left + rects[2].right) / 2), getHeight() / 2).drawCentered(canvas);
				}

			} else {

				if (itemFooterFeed.item.want) {
					Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
					U.drawChainedTextBitmap(bitmap, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).append(" Want it", Fonts.redLeft).drawCentered(canvas);
				} else {
					U.drawChainedTextBitmap("Want it", Fonts.blackLeft, (int) ((rects[0].left + rects[0].right) / 2), getHeight() / 2).drawCentered(canvas);
				}

				if (itemFooterFeed.item.gotit) {
					Bitmap bitmap = U.bm(R.drawable.action_icon_red_accept);
					U.drawChainedTextBitmap(bitmap, (int) ((rects[1].left + rects[1].right) / 2), getHeight() / 2).append(" GOTit", Fonts.redLeft).drawCentered(canvas);
				} else {
					U.drawChainedTextBitmap("GOTit", Fonts.blackLeft, (int) ((rects[1].left + rects[1].right) / 2), getHeight() / 2).drawCentered(canvas);
				}

			}
		}
		// The top divider is drawn last, so it lies over the button outlines.
		canvas.drawLine(0, 0, getWidth(), 0, Drawables.dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean processed;
		switch (me.getAction()) {

		// Consuming ACTION_DOWN is what lets this view receive the ACTION_UP that follows.
		case MotionEvent.ACTION_DOWN:
			processed = true;
			break;

		// Actions fire on release and hit-test the release point, so a press that ends over
		// another button triggers that other button.
		case MotionEvent.ACTION_UP:
			processed = true;

			if (Type.getCurrentUser() != null && Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(itemFooterFeed.user.id)) {

				if (rects[0].contains(me.getX(), me.getY())) {
					Requests.SUBMIT_SALE.execute(itemFooterFeed.item.id);
				} else if (rects[1].contains(me.getX(), me.getY())) {
					Requests.STORE_OFFER_FORM.execute(itemFooterFeed.item.id);
				}

			} else {
				if (sourceItem.offerMinPrice > 0) {

					if (rects[0].contains(me.getX(), me.getY())) {
						Requests.SUBMIT_WANT.execute(itemFooterFeed.item.id);
					} else if (rects[1].contains(me.getX(), me.getY()) && !itemFooterFeed.item.gotit) {
						Requests.USER_OFFER_FORM.execute(itemFooterFeed.item.sourceItemId);
					} else if (rects[2].contains(me.getX(), me.getY())) {
						Requests.ITEM_FORM.execute("true", itemFooterFeed.item.id);
					}

				} else {
					if (rects[0].contains(me.getX(), me.getY())) {
						Requests.SUBMIT_WANT.execute(itemFooterFeed.item.id);
					} else if (rects[1].contains(me.getX(), me.getY()) && !itemFooterFeed.item.gotit) {
						Requests.ITEM_FORM.execute("true", itemFooterFeed.item.id);
					}
				}
			}
			break;

		default:
			// Other actions, such as move or cancel, go to FeedView's handling.
			processed = super.onTouchEvent(me);
		}

		return processed;
	}

}
