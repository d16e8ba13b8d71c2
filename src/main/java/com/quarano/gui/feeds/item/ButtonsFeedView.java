/*
 * Draws the action bar under an item: a left "Want it"/"Sale it" button, a right buy or price
 * button, and taps on them turned into requests. The constructor decides once whether the bar is
 * shown at all. It also caches the sale flag, the source item, and whether a store is viewing its
 * own item without a usable payment e-mail. onDraw recomputes leftRect and rightRect from the
 * current height on each pass, and onTouchEvent hit-tests against those same rectangles.
 */
package com.quarano.gui.feeds.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.screens.PayPal;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class ButtonsFeedView extends FeedView {

	/**
	 * The visible bar is 6/40 of the screen width tall, e.g. 162 px on a 1080 px screen; the
	 * zero-height params hide the bar.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.MATCH_PARENT, U.width * 6 / 40);
	private static final RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.MATCH_PARENT, 0);

	private final ItemFeed itemFeed;
	private final boolean saleit;
	/**
	 * Filled by onDraw and read by onTouchEvent; both start empty, so no tap matches before the
	 * first draw.
	 */
	private final RectF leftRect = new RectF();
	private final RectF rightRect = new RectF();
	private final Item sourceItem;
	private final boolean storeOwnItemWithoutPaypal;

	public ButtonsFeedView(final Context context, final Feed feed) {
		super(context, feed);
		itemFeed = (ItemFeed) feed;
		if (Type.getCurrentUser() != null) {
			// saleit is true only when the signed-in user is a store and also owns the item shown.
			saleit = Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(itemFeed.user.id);
			// The right button's price, stock and deletion state come from the item named by
			// sourceItemId, not from the feed's own item.
			sourceItem = Type.getItem(itemFeed.item.sourceItemId);
			final User cu = Type.getCurrentUser();
			// A store looking at its own item while payments or a valid payment e-mail are missing
			storeOwnItemWithoutPaypal = cu.isStore && cu.id.equals(itemFeed.user.id) && !(cu
					.acceptPayment && cu.paymentEmail != null && cu.paymentEmail.indexOf('@') >= 0);
			// The bar is shown when the feed is not final, when the item can be bought, or when
			// the source price parses above zero. Otherwise it collapses to zero height and
			// drawing stays disabled.
			if (!itemFeed.isFinal || itemFeed.item.canBuy() || U.parseFloat(sourceItem.price) > 0) {
				setBackgroundColor(Color.WHITE);
				setLayoutParams(ButtonsFeedView.layoutParams);
				this.setWillNotDraw(false);
			} else {
				setLayoutParams(ButtonsFeedView.emptyLayoutParams);
			}
		} else {
			// With no signed-in user, the bar is always hidden and both flags are false.
			sourceItem = Type.getItem(itemFeed.item.sourceItemId);
			saleit = false;
			storeOwnItemWithoutPaypal = false;
			setLayoutParams(ButtonsFeedView.emptyLayoutParams);
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// m is a 10% margin and h the bottom at 90% of the height; e.g. a 162 px bar gives m = 16
		// and h = 145.
		final int m = getHeight() / 10;
		final int h = getHeight() * 9 / 10;
		if (itemFeed.isFinal) {
			// A final feed has no left button: leftRect is emptied and the right button spans the
			// whole width minus the margins.
			leftRect.set(0, 0, 0, 0);
			rightRect.set(m, m, U.width - m, h);
		} else {
			// Otherwise the left button takes the first third of the width and the right button
			// the rest, each inset by m.
			leftRect.set(m, m, U.width / 3 - m, h);
			canvas.drawRoundRect(leftRect, h / 10, h / 10, Drawables.blackStroke2Paint);
			if (itemFeed.item.want) {
				U.drawChainedTextBitmap(U.bm(R.drawable.action_icon_red_accept),
						(int) (((leftRect.left + leftRect.right) / 2)), getHeight() / 2)
						.append(" Want it", Fonts.redLeft).drawCentered(canvas);
			} else {
				// A store's label gains a check mark when salePrice is above zero; other users see
				// plain "Want it".
				U.drawChainedTextBitmap(saleit ? itemFeed.item.salePrice > 0 ? "√ Sale it" : "Sale it" :
						"Want it", Fonts.blackLeft, (int) (((leftRect.left + leftRect.right) / 2)),
						getHeight() / 2).drawCentered(canvas);
			}
			rightRect.set(U.width / 3 + m, m, U.width - m, h);
		}
		// Buyable and in stock shows the price. If the seller does not accept payment, a link icon
		// is shown instead when the item has a link. Sold out or deleted shows "Sold out". Not
		// buyable but with a positive price shows a gray price only.
		if (itemFeed.item.canBuy()) {
			if (!sourceItem.soldOut && !sourceItem.isDeleted) {
				// acceptPayment is read from the source item's owner, not from the feed's user.
				if (Type.getUser(sourceItem.userId).acceptPayment) {
					canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.redStroke2Paint);
					switch (sourceItem.getActivePriceType()) {
						case NORMAL:
							U.drawChainedTextBitmap("Buy it", Fonts.blackLeft,
									(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
									.append(" " + Type.getVariable("currency").value +
											Math.round(sourceItem.getActivePrice()), Fonts.blackLeftBold)
									.drawCentered(canvas);
							break;
						case OFFER:
						// OFFER and SALE show the regular price struck through, then the active
						// price in red bold, both rounded with Math.round.
						case SALE:
							U.drawChainedTextBitmap("Buy it", Fonts.blackLeft,
									(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
									.append(" " + Type.getVariable("currency").value +
											Math.round(sourceItem.price) + " ", Fonts.grayLeftStrikeThrough)
									.append("" + Type.getVariable("currency").value +
											Math.round(sourceItem.getActivePrice()), Fonts.redLeftBold)
									.drawCentered(canvas);
							break;
					}
				} else if (sourceItem.hasLink()) {
					canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.redStroke2Paint);
					U.drawChainedTextBitmap(U.bm(R.drawable.icon_link),
							(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
							.append(" Buy it", Fonts.blackLeft).append(
									Type.getVariable("currency").value.toString() + Math.round(sourceItem.price),
									Fonts.blackLeftBold)
							.drawCentered(canvas);
				}
			} else {
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.dividerPaint);
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.redStroke2Paint);
				U.drawChainedTextBitmap("Sold out", Fonts.grayLeft,
						(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
						.drawCentered(canvas);
			}
		} else if (U.parseFloat(sourceItem.price) > 0) {
			// A store viewing its own item without payment set up sees a gray "Buy it" label; a
			// tap on it asks for the payment e-mail.
			if (storeOwnItemWithoutPaypal) {
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.dividerPaint);
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.redStroke2Paint);
				U.drawChainedTextBitmap("Buy it", Fonts.grayLeft,
						(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
						.append("" + Type.getVariable("currency").value +
								Math.round(sourceItem.getActivePrice()), Fonts.grayLeft).drawCentered(canvas);
			} else {
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.dividerPaint);
				canvas.drawRoundRect(rightRect, h / 10, h / 10, Drawables.redStroke2Paint);
				U.drawChainedTextBitmap(Type.getVariable("currency").value.toString() +
						Math.round(sourceItem.price), Fonts.grayLeft,
						(int) (((rightRect.left + rightRect.right) / 2)), getHeight() / 2)
						.drawCentered(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				// The right button is checked first. A buy request is sent only in the buyable,
				// in-stock, not-deleted state that onDraw shows as active.
				if (rightRect.contains(me.getX(), me.getY())) {
					if (itemFeed.item.canBuy() && !sourceItem.soldOut && !sourceItem.isDeleted) {
						Requests.SUBMIT_BUY_REQUEST.execute(itemFeed.item.id);
					} else if (storeOwnItemWithoutPaypal) {
						PayPal.enterPaypalEmail("Your 'Buy it' button is still not active. To activate and start" +
								" selling in GOTit connect your store to Paypal");
					}
				} else if (!itemFeed.isFinal && leftRect.contains(me.getX(), me.getY())) {
					if (saleit) {
						Requests.SUBMIT_SALE.execute(itemFeed.item.id);
					} else {
						Requests.SUBMIT_WANT.execute(itemFeed.item.id);
					}
				}
				// ACTION_UP is consumed even when it misses both buttons.
				return true;
		}
		return super.onTouchEvent(me);
	}

}
