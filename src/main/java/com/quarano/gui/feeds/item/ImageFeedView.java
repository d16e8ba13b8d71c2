/*
 * Shows an item's images in a square Slider and turns gestures on it into actions. A confirmed
 * single tap opens the image screen for a final feed, or the item screen otherwise. A double tap
 * submits a like and starts a heart animation. The Slider's touch override records the touch
 * position and passes each event to a GestureDetector before its own handling. dispatchDraw paints
 * the pages, an offer badge and each animation frame, and schedules the next frame every 25 ms
 * until the counter passes 40.
 */
package com.quarano.gui.feeds.item;

import static com.quarano.U.*;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.views.Slider;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

public class ImageFeedView extends FeedView {
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	private final GestureDetector gestureDetector;
	private final Slider slider;
	private final ItemFeed itemFeed;
	private int clickX, clickY;
	/**
	 * Animation frame counter: 0 means idle, and 1 to 40 are the frames that dispatchDraw draws
	 * and advances.
	 */
	private int animate = 0;
	private int animationImage = 0;
	
	public ImageFeedView(Context context, Feed feed) {
		super(context, feed);
		itemFeed = (ItemFeed) feed;
		
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		
		slider = new Slider(context, itemFeed.item.getImageStrings(), ImageView.ScaleType.FIT_XY, false, false) {
			@Override public boolean onTouchEvent(MotionEvent event) {
				clickX = (int) event.getX();
				clickY = (int) event.getY();
				// Events the detector does not consume go on to the Slider's own touch handling.
				if (!gestureDetector.onTouchEvent(event))
					return super.onTouchEvent(event);
				else
					return true;
			}
		};
		addView(slider, width, width);
		
		// The detector is created after the slider, but the slider's override reads it only when
		// touch events arrive, after the constructor has finished.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			private volatile boolean doubleClick = false;
			// The detector goes on reporting taps and double taps for a gesture only if the down
			// event is claimed here.
			@Override public boolean onDown(MotionEvent event) {
				return true;
			};
			
			// This fires only once the double-tap timeout has passed without a second tap. The
			// 200 ms wait still lets a following double tap set doubleClick.
			@Override public boolean onSingleTapConfirmed(MotionEvent event) {
				doubleClick = false;
				// Wait briefly so a double tap can cancel the single tap action
				runOnExecutorThread(new Runnable() {
					@Override public void run() {
						sleep(200);
						if (!doubleClick)
							runOnUiThread(new Runnable() {
								@Override public void run() {
									if (itemFeed.isFinal)
										Requests.IMAGE_SCREEN.execute(new Object[] {itemFeed.item.getImageStrings()});
									else
										Requests.ITEM_SCREEN.execute(itemFeed.item.id);
								}
							});
						doubleClick = false;
					}
				});
				return true;
			}
			
			@Override public boolean onDoubleTap(MotionEvent event) {
				Requests.SUBMIT_LIKE.execute(itemFeed.item.id, itemFeed.item.liked);
				// Starting at frame 1 makes dispatchDraw draw the heart and keep advancing the
				// counter.
				animate = 1;
				animationImage = R.drawable.red_heart;
				invalidate();
				doubleClick = true;
				return true;
			}
		});
	}
	
	@Override public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		slider.drawPages(canvas, 0);
		// Badge
		if (Type.getItem(itemFeed.item.sourceItemId).getActivePriceType() == Item.ActivePriceType.OFFER)
			drawBadge(canvas, "Special Offer", Fonts.whiteCenterSmall, Drawables.redPaint, 0, getHeight()/16, getWidth()/4,getHeight()/16);

		// Animation
		if (animate > 0) {
			canvas.save();
			// The scale grows as animate/20, from 0.05 at frame 1 to 2 at frame 40. The alpha
			// (20-|20-animate|)*255/20 rises to 255 at frame 20 and falls back: frame 10 gives 127
			// and frame 40 gives 0.
			drawBitmapScaledCenterAligned(canvas, animate/20f, bm(animationImage), getWidth()/2, getHeight()/2, (20-Math.abs(20-animate)) * 255/20);
			canvas.restore();
			animate++;
			// After frame 40 the counter resets, and one more invalidate redraws the view without
			// the heart.
			if (animate > 40) {
				animate = 0;
				invalidate();
			} else
				runOnExecutorThread(new Runnable() {
					@Override public void run() {
						sleep(25);
						runOnUiThread(new Runnable() {
							@Override public void run() {
								// When the view is no longer shown, no redraw is requested and the
								// frame chain stops; it resumes on the next draw because animate
								// keeps its value.
								if (isShown())
									invalidate();
							}
						});
					}
				});
		}
	}
}
