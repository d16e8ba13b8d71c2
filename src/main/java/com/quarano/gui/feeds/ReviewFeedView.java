/*
 * Builds a review row. A circular user avatar sits at the left, with an optional item thumbnail
 * pushed to the right edge. The username, the formatted creation date and the star rating are
 * drawn on the canvas beside the avatar, and the review text, when present, sits below, indented
 * by one image width. The height wraps content, so the row grows with the review text.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ReviewFeed;

public class ReviewFeedView extends FeedView {

	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	/**
	 * Baseline y shared by the username and the date; the rating sits a quarter lower.
	 */
	private static final int nameY = U.scaleIntX(U.i(R.integer.news_feed_image_name_y));
	
	private static final RelativeLayout.LayoutParams layoutParams;
	private static final RelativeLayout.LayoutParams imageViewLayoutParams;
	
	static {
		// WRAP_CONTENT height because the review text length varies.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		// A square whose side is item_feed_height, shared by the avatar, the item thumbnail and
		// the text-indent spacer.
		imageViewLayoutParams = new RelativeLayout.LayoutParams(
				U.scaleIntX(U.i(R.integer.item_feed_height)), U.scaleIntX(U.i(R.integer.item_feed_height)));
	}
	
	private final ReviewFeed reviewFeed;

	public ReviewFeedView(Context context, final Feed feed) {
		super(context, feed);
		reviewFeed = (ReviewFeed)feed;
		
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		
		final LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setOrientation(LinearLayout.VERTICAL);
		
		// The circle mask is painted after the image content so it covers the square corners and
		// the avatar appears round.
		final ImageView imageView = new ImageView(context) {
				@Override
				protected void dispatchDraw(Canvas canvas) {
					super.dispatchDraw(canvas);
					U.drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
				}
			};
		U.loadBitmapIntoImageView(reviewFeed.user.thumbnail, imageView, false, R.drawable.user_default);
		imageView.setScaleType(ScaleType.FIT_XY);
		// Padding is a twentieth of the side on each edge; a 100px square gets 5px.
		imageView.setPadding(imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, 
				imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20);
		
		final LinearLayout imageRow = new LinearLayout(context);
		imageRow.addView(imageView, imageViewLayoutParams);
		
		// The item thumbnail and its spacer are added only when the URL is non-empty.
		if (!U.emptyStr(reviewFeed.itemThumbnailUrl)) {
			final ImageView imageView2 = new ImageView(context);
			imageView2.setBackgroundColor(Drawables.whitePaint.getColor());
			U.loadBitmapIntoImageView(reviewFeed.itemThumbnailUrl, imageView2, false);
			imageView2.setScaleType(ScaleType.FIT_XY);
			imageView2.setPadding(imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20, 
					imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20);
			// The spacer width is the screen width minus two squares, which places the thumbnail
			// flush right: 720 width and 100 side gives a 520px gap.
			imageRow.addView(new View(context), U.width - imageViewLayoutParams.width * 2, 0);
			imageRow.addView(imageView2, imageViewLayoutParams);
		}
		container.addView(imageRow);
		
		if (!U.emptyStr(reviewFeed.review)) {
			final LinearLayout textRow = new LinearLayout(context);
			// An invisible spacer the size of the avatar indents the text under the avatar column.
			textRow.addView(new View(context), imageViewLayoutParams);
			
			final LinkableTextView text = new LinkableTextView(context, null);
			text.setLinkableText(reviewFeed.review);
			text.setPadding(imageLeft, 0, imageLeft, imageLeft);
			// The text width matches the gap between the two image columns.
			textRow.addView(text, U.width - imageViewLayoutParams.width * 2, LayoutParams.WRAP_CONTENT);
			container.addView(textRow);
		}
		
		addView(container);
    }

    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	//user
    	canvas.drawText(U.ellipsize(reviewFeed.user.username, Fonts.redLeftBold, U.width / 3), imageLeft * 2 + imageSize, nameY, Fonts.redLeftBold);
        
        //time
        canvas.drawText(U.formatDate(reviewFeed.createdAt), U.width - imageLeft * 2 - imageSize, nameY, Fonts.grayRight);
        
        //rating
        drawRating(canvas, imageLeft * 2 + imageSize, nameY * 5 / 4, reviewFeed.rating);
        
    	// Drawn last so the divider lies over everything else.
    	drawDivider(canvas);
    }
	
}
