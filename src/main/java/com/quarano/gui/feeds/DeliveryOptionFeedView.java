/*
 * Shows one selectable delivery option: a title with a radio-style circle, plus a sub feed in a
 * second row that becomes visible while the option is selected. The state lives in the feed's
 * variable. For SWITCH, a "true" value means selected, and the sub feed is an action row opening
 * the pickup address form. For FLOAT0, any value of 0 or more means selected and -1 means off, and
 * the sub feed is a currency input. Tapping toggles both the local flag and the variable, and
 * updateLayoutParams then sizes the row to one or two title heights.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.DeliveryOptionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class DeliveryOptionFeedView extends FeedView {

    private final DeliveryOptionFeed deliveryOptionFeed;
    /**
     * Null for variable types other than SWITCH and FLOAT0.
     */
    private final Feed subFeed;

    private boolean selected = false;

    private static final int imageLeft = U.scaleIntX(U.i(R.integer.item_feed_image_left));
    private static final int imageSize = U.scaleIntX(U.i(R.integer.item_feed_image_size));

    public DeliveryOptionFeedView(Context context, Feed feed) {
	super(context, feed);

	deliveryOptionFeed = (DeliveryOptionFeed) feed;

	setBackgroundColor(Color.WHITE);

	switch (deliveryOptionFeed.variable.type) {
	case SWITCH:
	    // Trimmed and compared case-insensitively, so "True " counts as selected; a null value
	    // means unselected.
	    selected = deliveryOptionFeed.variable.value != null && deliveryOptionFeed.variable.value.toString().trim().toLowerCase().equals("true");
            subFeed = new ActionFeed(ActionFeed.Types.SCREEN_DIVIDER, "Pick up address", "", Requests.PICKUP_ADDRESS_FORM, null, null);
	    break;
	case FLOAT0:
	    // -1 is the off value for numeric options, so 0 or any positive amount counts as selected.
	    selected = U.parseFloat(deliveryOptionFeed.variable.value) >= 0;
	    subFeed = new InputFeed(deliveryOptionFeed.variable.id, deliveryOptionFeed.hint, null, Type.getVariable("currency").value.toString(), false, false, null);
	    break;
	default:
	    subFeed = null;
	    selected = false;
	    break;
	}

	// Must run after subFeed is assigned, because it may reset the sub feed's view.
	updateLayoutParams();
	setWillNotDraw(false);


	LinearLayout main = new LinearLayout(context);
	main.setOrientation(LinearLayout.VERTICAL);

	// An empty spacer the size of the title row reserves the area where onDraw paints the title
	// and circle, which pushes the sub feed into the second row.
	main.addView(new View(context), U.width, U.titleFeedHeight);
	if (subFeed != null) {
	    main.addView(subFeed.getView(context));
	}

	addView(main);
    }

    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	// The title starts after the circle area, at two left insets plus the image size; the baseline
	// at (titleFeedHeight - ascent) / 2 places it in the middle of the first row.
	canvas.drawText(deliveryOptionFeed.title, (imageLeft << 1) + imageSize, (U.titleFeedHeight - Fonts.blackLeftBold.ascent) / 2, Fonts.blackLeftBold);

	U.drawBitmapScaledCenterAligned(canvas, U.bm(selected ? R.drawable.circle_v_red_selected : R.drawable.circle_v_gray), imageLeft + imageSize / 2, U.titleFeedHeight / 2);

	// The line sits at the bottom of the first row, separating the title from the sub feed when
	// the row is expanded.
	canvas.drawLine(0, U.titleFeedHeight - 1, getWidth(), U.titleFeedHeight - 1, Drawables.dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean result = true;
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    // DOWN is consumed (result stays true) so that the matching UP reaches this view.
	    break;
	case MotionEvent.ACTION_UP:
	    U.clickSound();
	    if (selected) {
		selected = false;
		switch (deliveryOptionFeed.variable.type) {
		case SWITCH:
		    deliveryOptionFeed.variable.value = false;
		    break;
		default:
		    // Deselecting a numeric option stores -1, the off value, which discards any amount
		    // entered.
		    deliveryOptionFeed.variable.value = -1;
		    break;
		}
	    } else {
		selected = true;
		switch (deliveryOptionFeed.variable.type) {
		case SWITCH:
		    deliveryOptionFeed.variable.value = true;
		    break;
		default:
		    // Re-selecting writes 0 only over the off value, so an amount already set is kept; the
		    // sub feed repaints to show the new 0.
		    if (U.parseFloat(deliveryOptionFeed.variable.value) == -1f) {
                        deliveryOptionFeed.variable.value = 0;
			if (subFeed != null) {
			    subFeed.getView(U.getContext()).repaint();
			}
		    }
		    break;
		}
	    }
	    updateLayoutParams();
	    U.invalidate();
	    break;
	default:
	    result = super.onTouchEvent(event);
	}
	return result;
    }

    /**
     * Gives the row two title heights when selected and one otherwise. If the option is selected
     * while its value is still -1, the variable is cleared and the sub feed view reset first.
     */
    private void updateLayoutParams() {
	if (selected) {
	    if (U.parseFloat(deliveryOptionFeed.variable.value) == -1f) {
		deliveryOptionFeed.variable.clear();
		subFeed.getView(U.getContext()).reset();
	    }
	    setLayoutParams(new LinearLayout.LayoutParams(U.width, U.titleFeedHeight << 1));
	} else {
	    setLayoutParams(new LinearLayout.LayoutParams(U.width, U.titleFeedHeight));
	}
    }
}
