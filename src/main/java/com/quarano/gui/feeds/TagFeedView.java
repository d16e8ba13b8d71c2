/*
 * Draws a tappable row for one tag: the tag name on the left, its item count as "N posts" in gray,
 * and a more arrow at the right edge. A click anywhere on the row opens the items screen filtered
 * by the tag's id.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.TagFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.ItemsScreenHandler;

public class TagFeedView extends FeedView implements View.OnClickListener {

	public TagFeedView(final Context context, final Feed feed) {
		super(context, feed);
		tagFeed = (TagFeed) feed;
		setBackgroundColor(0xffffffff);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		setOnClickListener(this);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(tagFeed.tag.name, U.leftMargin, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
		// The count's right edge sits half a margin before the arrow, which starts one margin in
		// from the right. With margin 20 and a 30 px arrow on 1080 px, the arrow is at 1030 and
		// the count ends at 1020.
		canvas.drawText(tagFeed.tag.itemsCount + " posts", getWidth() - moreArrow.getWidth() - U.leftMargin * 3 / 2,
				(getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.grayRight);
		// The arrow is centered vertically by splitting the row height left over around its bitmap
		// height.
		U.drawBitmapScaled(canvas, moreArrow, getWidth() - moreArrow.getWidth() - U.leftMargin, (getHeight() - moreArrow.getHeight()) / 2);
		drawDivider(canvas);
	}

	@Override
	public void onClick(View view) {
		Requests.ITEMS_SCREEN.execute(tagFeed.tag.id, ItemsScreenHandler.Types.TAG);
	}

	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	private static final int nameY = U.scaleIntX(U.i(R.integer.news_feed_image_name_y));
	private static final int textY = U.scaleIntX(U.i(R.integer.news_feed_image_text_y));
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, U.scaleIntX(U.i(R.integer.item_feed_height)));
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
	static {
		imageViewLayoutParams.leftMargin = imageLeft;
		imageViewLayoutParams.topMargin = imageLeft;
	}

	private final TagFeed tagFeed;
	/**
	 * One arrow bitmap per view is fetched at construction and used both to offset the count text
	 * and to draw the arrow.
	 */
	private final Bitmap moreArrow = U.bm(R.drawable.more_arrow);

}
