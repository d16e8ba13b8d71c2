/*
 * Builds a fixed-height feed row with a thumbnail beside a line of text for a price feed. When the
 * feed's showItem flag is set, the row shows the item thumbnail and the item name without links.
 * Otherwise it shows the user thumbnail and a sentence built from the user name, the store and the
 * rounded price, in which the user name and store are links. Every instance shares the static
 * layout params, and onDraw adds the divider after normal drawing.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.PriceFeed;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.ItemsScreenHandler;
import com.quarano.logic.types.Type;

public class PriceFeedView extends FeedView implements View.OnClickListener {

	/**
	 * Scaled by U.scaleIntX; used both as the image's left/top margin and as padding inside the
	 * image and under the text.
	 */
	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	
	private static final RelativeLayout.LayoutParams layoutParams;
	private static final RelativeLayout.LayoutParams imageViewLayoutParams;
	
	static {
		// Static, so every PriceFeedView shares one params object: full parent width, with a fixed
		// height taken from the item_feed_height resource.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.scaleIntX(U.i(R.integer.item_feed_height)));		
		imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		imageViewLayoutParams.leftMargin = imageLeft;
		imageViewLayoutParams.topMargin = imageLeft;
	}
	
	private final PriceFeed priceFeed;
	
	public PriceFeedView(final Context context, final Feed feed) {
		super(context, feed);
		priceFeed = (PriceFeed)feed;
		
		setBackgroundColor(Color.WHITE);
		setLayoutParams(layoutParams);
		// A ViewGroup skips onDraw unless this flag is cleared; without it the divider would not
		// be painted.
		setWillNotDraw(false);
		
		final LinearLayout container = new LinearLayout(context);

		final ImageView imageView = new ImageView(context);
		// Item thumbnail in item mode, user thumbnail otherwise; the user_default drawable is the
		// fallback image.
		U.loadBitmapIntoImageView(priceFeed.showItem ? priceFeed.item.thumbnail : priceFeed.user.thumbnail, imageView, false, R.drawable.user_default);
		imageView.setScaleType(ScaleType.FIT_XY);
		// Padding on all four sides shrinks the bitmap inside the imageSize square.
		imageView.setPadding(imageLeft, imageLeft, imageLeft, imageLeft);
		container.addView(imageView, imageViewLayoutParams);
		
		final LinkableTextView text = new LinkableTextView(context, null);
		if (priceFeed.showItem)
			text.setLinkableText(priceFeed.item.name);
		else {
			StringBuilder b = new StringBuilder();
			b.append(priceFeed.user.name).append(" GOTit");
			// The " at <store>" clause is left out when the store string is empty.
			if (!U.emptyStr(priceFeed.item.store))
				b.append(" at ").append(priceFeed.item.store);
			// The sale price counts only when it is positive, and then only if it is lower: price
			// 40 and sale 30 gives 30; sale 0 gives 40; sale 50 gives 40.
			final float price = priceFeed.item.salePrice > 0f ? Math.min(priceFeed.item.price, priceFeed.item.salePrice) : priceFeed.item.price; 
			// The currency symbol comes from the "currency" variable, and Math.round makes the
			// float a whole number, so 29.5 prints as 30.
			b.append(" for ").append(Type.getVariable("currency").value.toString()).append(Math.round(price));
			// Link strings and requests pair by index: the user name opens that user's profile,
			// and the store opens the items screen filtered by location.
			text.setLinkableText(b.toString(), 
					new String[] { priceFeed.user.name,			priceFeed.item.store },
					new RequestInstance[] {
							Requests.PROFILE_SCREEN.create(priceFeed.user.id),
							Requests.ITEMS_SCREEN.create(priceFeed.item.store, ItemsScreenHandler.Types.LOCATION) });
		}
		text.setPadding(0, 0, 0, imageLeft);
		container.addView(text);
		
		addView(container);
		setOnClickListener(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Called after super.onDraw so the divider is painted over the background.
		drawDivider(canvas);
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
