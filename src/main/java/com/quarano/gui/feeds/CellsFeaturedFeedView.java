/*
 * Shows a featured feed as an image slider with a caption band for the current cell, and pages it
 * automatically. Each constructed view adds a weak reference to itself to a static list. A loop
 * started once from the static initializer walks that list: it redraws each live view on most
 * passes, calls slide() on every tenth pass, and drops references whose views are gone. Touches on
 * the slider stamp lastTouch, which slide() checks, so automatic paging waits until sliderTimer
 * milliseconds pass without a touch; a tap opens the item screen or the user's profile for the
 * current page.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.views.Slider;
import com.quarano.logic.cells.FeaturedCell;
import com.quarano.logic.feeds.CellsFeaturedFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CellsFeaturedFeedView extends FeedView {
	
	/**
	 * One params object is shared by every instance; its height is U.width / 1.3, so a U.width of
	 * 1300 gives 1000.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width,
			(int) (U.width / 1.3f));
	private static final int sliderTimer = U.i(R.integer.featured_slider_timer);
	/**
	 * Copy-on-write, so the loop can iterate while constructors add entries without a
	 * ConcurrentModificationException; the weak references keep the list from holding views in
	 * memory.
	 */
	private static final List<WeakReference<CellsFeaturedFeedView>> weakRefs = new CopyOnWriteArrayList<WeakReference<CellsFeaturedFeedView>>();
	
	// Background ticker: redraws all live views each tick and slides them on every tenth tick
	static {
		U.runOnExecutorThread(new Runnable() {
			@Override
			public void run() {
				List<WeakReference<CellsFeaturedFeedView>> toRemove = new ArrayList<WeakReference<CellsFeaturedFeedView>>();
				int i = 0;
				while (true) {
					// Each pass waits a tenth of sliderTimer, so a slide comes about once per
					// sliderTimer: with 5000 the pass waits 500 ms and every tenth pass slides.
					// The first pass (i = 0) slides.
					U.sleep(sliderTimer / 10);
					// Dead references are collected and removed after the loop.
					toRemove.clear();
					boolean slideNow = i++ % 10 == 0;
					for (WeakReference<CellsFeaturedFeedView> wr : weakRefs) {
						final CellsFeaturedFeedView cffv = wr.get();
						if (cffv == null) {
							toRemove.add(wr);
						} else {
							// i counts passes. Every tenth pass calls slide() on each view
							// instead of a redraw.
							if (slideNow) {
								cffv.slide();
							} else {
								U.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cffv.invalidate();
									}
								});
							}
						}
					}
					for (WeakReference<CellsFeaturedFeedView> wr : toRemove) {
						weakRefs.remove(wr);
					}
				}
			}
		});
	}
	
	private final CellsFeaturedFeed cellsFeaturedFeed;
	private final Slider slider;
	
	private long lastTouch = 0;
	
	public CellsFeaturedFeedView(Context context, Feed feed) {
		super(context, feed);
		
		cellsFeaturedFeed = (CellsFeaturedFeed) feed;
		
		setLayoutParams(layoutParams);
		setWillNotDraw(false);
		
		slider = new Slider(context, cellsFeaturedFeed.getImageStrings(), ImageView.ScaleType.CENTER_CROP, false, true) {
			private final GestureDetector gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}
						
						@Override
						public boolean onSingleTapUp(MotionEvent me) {
							try {
								// The slider page index picks the cell; a page past the end of
								// cells throws IndexOutOfBoundsException, and the empty catch
								// turns that into an ignored tap.
								FeaturedCell fc = (FeaturedCell) cellsFeaturedFeed.cells[getCurrentItem()];
								// Cells without a user open the item screen; otherwise the user's
								// profile opens.
								if (fc.user == null) {
									Requests.ITEM_SCREEN.execute(fc.item.id);
								} else {
									Requests.PROFILE_SCREEN.execute(fc.user.id);
								}
							} catch (IndexOutOfBoundsException e) {
							}
							return true;
						}
					});
			
			@Override
			public boolean onTouchEvent(MotionEvent me) {
				// Every touch resets the idle time that slide() waits on.
				lastTouch = System.currentTimeMillis();
				// Returns true if the detector consumes the event or is null; otherwise the
				// slider's own onTouchEvent handles it, as with drag moves the detector does not
				// consume.
				return gestureDetector != null && !gestureDetector.onTouchEvent(me) ? super.onTouchEvent(me) : true;
			}
		};
		addView(slider);
		
		weakRefs.add(new WeakReference<CellsFeaturedFeedView>(this));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// Dark band over the bottom sixth: with a height of 1000 it spans 833 to 1000, and the
		// caption baseline at 11/12 (916) sits inside it.
		canvas.drawRect(0, getHeight() * 5 / 6, U.width, getHeight(), Drawables.blackMaskPaint);
		
		try {
			// Same page-to-cell lookup as the tap handler, with the same silent skip when the page
			// has no cell.
			FeaturedCell fc = (FeaturedCell) cellsFeaturedFeed.cells[slider.getCurrentItem()];
			if (fc.user == null) {
				U.drawChainedTextBitmap(
						U.ellipsize(fc.item.name, Fonts.whiteLeft, U.width * 2 / 3),
						Fonts.whiteLeft,
						U.width / 40,
						getHeight() * 11 / 12).drawLeft(canvas);
				
				// The price shown comes from the source item, not the featured item itself.
				Item sourceItem = Type.getItem(fc.item.sourceItemId);
				
				U.drawBadge(canvas, "Special Offer", Fonts.whiteCenter, Drawables.redPaint, 0, getHeight() / 12, getWidth() / 3, getHeight()
						/ 10);
				
				// Price text appears only when the source item can be bought; price types other
				// than the three cases draw nothing.
				if (sourceItem.canBuy()) {
					switch (sourceItem.getActivePriceType()) {
						case NORMAL:
							U.drawChainedTextBitmap(
									" " + Type.getVariable("currency").value + Math.round(sourceItem.getActivePrice()) + " ",
									Fonts.whiteLeft,
									U.width * 39 / 40,
									getHeight() * 11 / 12).drawRight(canvas);
							break;
						
						// Offer and sale show the base price struck through, then the active
						// price, right-aligned at 39/40 of U.width.
						case OFFER:
						case SALE:
							U.drawChainedTextBitmap(
									" " + Type.getVariable("currency").value + Math.round(sourceItem.price) + " ",
									Fonts.whiteLeftStrikeThrough,
									U.width * 39 / 40,
									getHeight() * 11 / 12)
									.append("" + Type.getVariable("currency").value + Math.round(sourceItem.getActivePrice()), Fonts.whiteLeft)
									.drawRight(canvas);
							break;
						
						default:
					}
				}
			} else {
				U.drawChainedTextBitmap(
						U.ellipsize(fc.user.name, Fonts.whiteLeft, U.width / 2),
						Fonts.whiteLeft,
						U.width / 2,
						getHeight() * 11 / 12).drawCentered(canvas);
			}
		} catch (IndexOutOfBoundsException e) {
		}
		// Page markers are drawn after the caption, with an offset of minus one sixth of the
		// height, the band's height.
		slider.drawPages(canvas, -getHeight() / 6, true);
		
		drawDivider(canvas);
	}
	
	public void slide() {
		// Skips this tick if the slider was touched within the last sliderTimer milliseconds.
		if (System.currentTimeMillis() - lastTouch > sliderTimer) {
			U.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A single page is never advanced; otherwise the index wraps, so with 4 pages
					// page 3 goes to 0.
					if (slider.getAdapter().getCount() > 1) {
						slider.setCurrentItem((slider.getCurrentItem() + 1) % slider.getAdapter().getCount(), true);
					}
				}
			});
		}
	}
}
