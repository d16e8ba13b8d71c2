/*
 * Shows one category as a row with its image, its name and a selection circle; tapping the row
 * toggles the category's tag id in a Set held by the feed's categories variable. At most four ids
 * can be selected, and trying to add a fifth shows a popup instead. The Set is changed in place,
 * so anything else holding the same Set sees the change.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.CategoriesSelectionFeed;
import com.quarano.logic.feeds.Feed;

import java.util.Set;

public class CategoriesSelectionFeedView extends FeedView {
	/**
	 * The sizes and LayoutParams objects are static, so every instance of this row shares the same
	 * objects.
	 */
	private static final int imageLeft = U.scaleIntX(U.i(R.integer.item_feed_image_left)), imageSize = U.scaleIntX(U.i(R.integer.item_feed_image_size));
	private static final LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, U.scaleIntX(U.i(R.integer.item_feed_height)));
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
	
	static {
		// Insets the image from the left and top by the same distance, imageLeft.
		imageViewLayoutParams.leftMargin = imageLeft;
		imageViewLayoutParams.topMargin = imageLeft;
	}
	
	private final Set<String> varSet;
	private final CategoriesSelectionFeed categorySelectionFeed;	
	
	@SuppressWarnings("unchecked")
	public CategoriesSelectionFeedView(Context context, final Feed feed) {
		super(context, feed);

		categorySelectionFeed = (CategoriesSelectionFeed) feed;
		// The categories value must be a Set, or this cast throws ClassCastException; the element
		// type is not checked.
		varSet = (Set<String>) categorySelectionFeed.categories.value;
		
	    setBackgroundColor(Color.WHITE);
	    setLayoutParams(layoutParams);
	    // Enables onDraw for this ViewGroup.
	    setWillNotDraw(false);
	    
		ImageView iv = new ImageView(context);
		U.loadBitmapIntoImageView(categorySelectionFeed.tag.image, iv, false);
		iv.setScaleType(ScaleType.FIT_XY);

		addView(iv, imageViewLayoutParams);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The name starts one imageLeft gap to the right of the image.
		canvas.drawText(categorySelectionFeed.tag.name, imageLeft * 2 + imageSize, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.redLeft);
		
		
		// The circle is centred as far from the right edge as the image centre is from the left,
		// and it is red when the tag id is in the Set.
		U.drawBitmapScaledCenterAligned(canvas, U.bm(varSet.contains(categorySelectionFeed.tag.id) ? R.drawable.circle_v_red_selected : R.drawable.circle_v_gray), U.width - imageLeft - imageSize / 2, getHeight() / 2);
	
		drawDivider(canvas);
		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Consuming the down through the final return true is what lets the up arrive here.
			break;
		case MotionEvent.ACTION_UP:
			U.clickSound();
			// Toggles the tag id. An add is refused when the Set already holds four or more; for
			// example, with three selected the add makes four, and with four selected the popup
			// appears.
			if (varSet.contains(categorySelectionFeed.tag.id))
				varSet.remove(categorySelectionFeed.tag.id);
			else
				if (varSet.size() > 3) PopupDialog.show("Category Selection", "You cannot choose more than 4 categories, please unselect one before you add another one", "OK");
				else varSet.add(categorySelectionFeed.tag.id);
			invalidate();				
			break;
		default:
			// Any other action goes to the superclass, whose result is returned.
			return super.onTouchEvent(me);
		}
		return true;
	}
}
