/*
 * Builds a footer row with the comment input on the left and a send button drawn in a square on
 * the right, as wide as the row is tall. The feedback field tracks a press on that square.
 * ACTION_DOWN inside the square sets it to 0 and draws a highlight, and ACTION_UP still inside
 * submits the value of the "comment" variable. UP or CANCEL then clears the highlight, and reset
 * forwards to the input view from the feed's comment.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.feeds.CommentFooterFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class CommentFooterFeedView extends FeedView {

    private final CommentFooterFeed commentFooterFeed;
    /**
     * One pixel taller than the title feed height; the input's top margin of 1 leaves row 0
     * uncovered, so the divider drawn at y=0 stays visible.
     */
    private static final LayoutParams layoutParams = new LayoutParams(-1, U.titleFeedHeight + 1);
    /**
     * The input width leaves out the left margin and the square send area, whose side is
     * layoutParams.height; e.g. width 720, height 97 and margin 20 give 603.
     */
    private static final LayoutParams commentInputLayoutParams = new LayoutParams(U.width - layoutParams.height - U.leftMargin, -1);

    private static final Bitmap rightButton;
    private static final int rbw, rbh;

    static {
        commentInputLayoutParams.topMargin = 1;
        rightButton = U.bm(R.drawable.action_icon_red_send);
        rbw = U.scaleIntX(rightButton.getWidth());
        rbh = U.scaleIntX(rightButton.getHeight());
    }

    /**
     * -1 means no press is pending; 0 means a press started on the send square.
     */
    private int feedback = -1;

    public CommentFooterFeedView(Context context, Feed feed) {
        super(context, feed);

	commentFooterFeed = (CommentFooterFeed) feed;

	setWillNotDraw(false);

	setLayoutParams(layoutParams);

	addView(commentFooterFeed.comment.getView(context), commentInputLayoutParams);
    }

    @Override
    public void reset() {
	commentFooterFeed.comment.getView(getContext()).reset();
    }

    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	// Centers the icon in the right square: x = width - h + (h - rbw) / 2, y = (h - rbh) / 2,
	// where h is layoutParams.height.
	U.drawBitmapScaled(canvas, rightButton, getWidth() - layoutParams.height + (layoutParams.height - rbw) / 2, (layoutParams.height - rbh) / 2);

	if (feedback == 0) {
	    canvas.drawRect(getWidth() - layoutParams.height, 0, getWidth(), layoutParams.height, Drawables.titleFeedbackMask);
	}

	canvas.drawLine(0, 0, getWidth(), 0, Drawables.dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean result = true;

	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    // Only presses right of width - h land on the send square.
	    if (event.getX() > getWidth() - layoutParams.height) {
		feedback = 0;
		invalidate();
	    }
	    break;
	case MotionEvent.ACTION_UP:
	    if (event.getX() > getWidth() - layoutParams.height) {
		if (feedback == 0) {
		    // The finger must still be over the row when lifted, so sliding off the row cancels
		    // the send.
		    if (event.getY() < layoutParams.height) {
			// Blank or whitespace-only comments are not sent; the untrimmed value is what gets
			// submitted.
			if (Type.getVariable("comment").value.toString().trim().length() > 0) {
			    Requests.SUBMIT_COMMENT.execute(commentFooterFeed.type, commentFooterFeed.objectId, Type.getVariable("comment").value);
			}
		    }
                }
	    }
	    // Cleared wherever the finger was lifted, so the highlight never sticks.
	    feedback = -1;
	    invalidate();
	    break;
	case MotionEvent.ACTION_CANCEL:
	    feedback = -1;
	    invalidate();
	    break;
	default:
	    // DOWN, UP and CANCEL return true, which keeps the gesture with this view; other actions
	    // such as MOVE go to the superclass.
	    result = super.onTouchEvent(event);
	}

	return result;
    }
}
