/*
 * Shows a review card for one order and lets the user set a star rating. The constructor looks up
 * the ordered item and its seller and adds their thumbnails; onDraw paints the name, price,
 * description, seller name, dividers and the current rating. A tap in the star row writes a
 * whole-number rating into the feed's variable and redraws, so the new stars appear at once.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputReviewFeed;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class InputReviewFeedView extends FeedView {
	/**
	 * Layout parameters are static and shared by every instance: the card is 23/40 of the screen
	 * width tall.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width, U.width * 23 / 40);
	private static final RelativeLayout.LayoutParams itemImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 4, U.width / 4);
	private static final RelativeLayout.LayoutParams userImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 8, U.width / 8);
	/**
	 * One star slot: the scaled star bitmap width plus 10%, times the same 1.5 factor passed to
	 * drawRating.
	 */
	private static final float starWidth = U.scaleIntX(U.bm(R.drawable.rating_star_on).getWidth() * 110 / 100) * 1.5F;

	private final InputReviewFeed inputReviewFeed;
	private final Item item;
	private final User store;

	static {
		itemImageLayoutParams.leftMargin = 0;
		itemImageLayoutParams.topMargin = U.leftMargin / 2;

		userImageLayoutParams.leftMargin = U.leftMargin / 2;
		// The seller thumbnail sits below the quarter-width item thumbnail, with a margin and a
		// half between them.
		userImageLayoutParams.topMargin = U.leftMargin * 3 / 2 + itemImageLayoutParams.height;
	}

	public InputReviewFeedView(Context context, Feed feed) {
		super(context, feed);

		this.inputReviewFeed = (InputReviewFeed) feed;
		// Both the item and its seller must resolve, because the constructor and onDraw read their
		// fields without null checks.
		this.item = Type.getItem(inputReviewFeed.order.itemId);
		this.store = Type.getUser(item.userId);

		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);

		ImageView itemImageView = new ImageView(context);
		U.loadBitmapIntoImageView(item.thumbnail, itemImageView, false);
		itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(itemImageView, itemImageLayoutParams);

		ImageView userImageView = new ImageView(context);
		U.loadBitmapIntoImageView(store.thumbnail, userImageView, false, R.drawable.user_default);
		userImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(userImageView, userImageLayoutParams);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawText(item.name, U.width / 4 + U.leftMargin, U.leftMargin + Fonts.blackLeftBold.height, Fonts.blackLeftBold);
		// Price is rounded to a whole number and prefixed with the "currency" variable's value.
		canvas.drawText("Price: " + Type.getVariable("currency").value.toString() + Math.round(item.price), U.width / 4 + U.leftMargin, U.leftMargin
				+ Fonts.blackLeft.height * 4, Fonts.blackLeft);
		canvas.drawText(item.description, U.width / 4 + U.leftMargin, U.leftMargin + Fonts.blackLeft.height * 7, Fonts.blackLeft);

		canvas.drawText(store.name, U.leftMargin + U.width / 8, U.leftMargin + Fonts.blackLeftBold.height * 14, Fonts.blackLeftBold);

		canvas.drawLine(0, U.width / 4 + U.leftMargin, U.width, U.width / 4 + U.leftMargin, Drawables.dividerPaint);
		canvas.drawLine(0, U.width * 3 / 8 + U.leftMargin * 2, U.width, U.width * 3 / 8 + U.leftMargin * 2,
				Drawables.dividerPaint);

		// The stars are drawn at y = 19/40 of the width from the variable's value, parsed as an
		// int.
		drawRating(canvas, U.leftMargin, U.width * 19 / 40, U.parseInt(inputReviewFeed.variable.value), 1.5f);

		drawDivider(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		// Returning true for the down event keeps the gesture with this view, so the up event
		// arrives here.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Only taps below the star row's top and within the five slots count. The rating is
			// the nearest slot boundary; for example, with leftMargin 20 and starWidth 60, x = 170
			// gives 150 / 60 = 2.5, which rounds to 3. Results range from 0 to 5.
			if (event.getY() > U.width * 19 / 40 && event.getX() > U.leftMargin && event.getX() < U.leftMargin + starWidth * 5) {
				U.clickSound();
				inputReviewFeed.variable.value = Math.round((event.getX() - U.leftMargin) / starWidth);
				invalidate();
			}
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

}
