/*
 * Shows one-time full-screen tutorial overlays, each gated by a saved flag or by the
 * "explore_count" counter, which is written and saved before the overlay appears so the same
 * condition never shows it twice. preloadIfNeed requests ahead of time, on the executor thread,
 * the tutorial images that the current flag state says may still be shown. The want, buy and
 * checkout overlays form a chain: a tap-up on each hides it and opens the next, so
 * showHomeWantTutorialIfNeed starts at the first step and showHomeBuyTutorialIfNeed at the second.
 * Image-backed overlays fetch their bitmap off the UI thread, post it back to a full-size
 * ImageView, and paint their text in dispatchDraw over that image.
 */
package com.quarano.gui.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

public class Tutorials {
	
	/**
	 * Integer math gives one and a half font heights, for example height 20 gives 30, used as the
	 * gap between stacked caption lines.
	 */
	private static final int lineSpacing = Fonts.blackCenterBold.height*3/2;

	public static void showHomeFilterTutorialIfNeed(RequestInstance request) {
		// The length check guards the args[2] read; the overlay needs that value above 10 and the
		// flag still unset.
		if (request.args.length > 2 && U.parseInt(request.args[2])  > 10
				&& !U.parseBoolean(Type.getVariable("tutorial_home_filter").value)) {
			// Marking the flag before showing means a later call skips the overlay even if this
			// one is dismissed without the expected tap.
			Type.getVariable("tutorial_home_filter").value = "true";
			Type.getVariable("tutorial_home_filter").save();
			new FullPopupScreen(U.getContext()) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Paints the underlying oldView, masks all of it, then repaints the strip from
					// titleFeedHeight to twice that in white so that strip looks uncovered.
					oldView.draw(canvas);
					canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.fullPopupScreenMaskPaint);
					canvas.drawRect(0, U.titleFeedHeight,
							getWidth(), U.titleFeedHeight*2, Drawables.whitePaint);
					// The baseline sits (titleFeedHeight - ascent)/2 below the strip's top edge.
					canvas.drawText("Everything", U.leftMargin,
							U.titleFeedHeight+(U.titleFeedHeight-Fonts.blackLeft.ascent)/2, 
							Fonts.blackLeft);
					// The arrow is right-aligned with a leftMargin gap and vertically centred in
					// the strip.
					U.drawBitmapScaled(canvas, 
							U.bm(R.drawable.down_arrow), 
							getWidth()-U.bm(R.drawable.down_arrow).getWidth()
							-U.leftMargin,
							U.titleFeedHeight+(U.titleFeedHeight
									-U.bm(R.drawable.down_arrow).getHeight())/2);
					// Pointer and captions are placed by twentieths of the height; at height 800
					// the captions land at 280, 320 and 360.
					U.drawBitmapScaled(canvas, 
							U.bm(R.drawable.tutorial_arrow),
							getWidth()/2, getHeight()*4/20);
					canvas.drawText("Filter By Category", getWidth()/2, 
							getHeight()*7/20, Fonts.whiteCenterBold);
					canvas.drawText("To view items by your favorite", 
							getWidth()/2, getHeight()*8/20, Fonts.whiteCenter);
					canvas.drawText("category, tap here", getWidth()/2, 
							getHeight()*9/20, Fonts.whiteCenter);
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// ACTION_DOWN is consumed so that the matching ACTION_UP is delivered here.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_UP:
						// Only a release inside the highlighted strip restores oldView and opens
						// the category filter; other releases are consumed and the overlay stays.
						if (event.getY() > U.titleFeedHeight
								&& event.getY() < U.titleFeedHeight*2) {
							U.setContentView(oldView);
							Requests.CATEGORIES_FILTER_SCREEN.execute("0");
						}
						return true;
					default:
						return super.onTouchEvent(event);
					}
				};
			}.show();
		}
	}

	public static void preloadIfNeed() {
		U.runOnExecutorThread(new Runnable() {
			@Override
			public void run() {
				// The explore image is requested while the counter is below 4, the value at which
				// the explore overlay fires.
				if (U.parseInt(Variable.getVariable("explore_count").value) < 4) {
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.explore.png", false);
				}
				// If the want step is unseen, all three chain images are requested; otherwise only
				// the buy and checkout images, and only while the buy step can still fire.
				if (!U.parseBoolean(Type.getVariable("tutorial_home_want").value)) {
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.home.want.png", false);
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.home.buy.png", false);
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.buy.png", false);
				} else if (!U.parseBoolean(Type.getVariable("tutorial_pressed_buy").value)
						&& U.parseInt(Variable.getVariable("explore_count").value) < 3) {
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.home.buy.png", false);
					U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.buy.png", false);
				}
			}
		});
	}
	
	public static void showExploreTutorialIfNeed() {
		// Fires only at exactly 4 and then writes 5, so it does not fire again.
		if (U.parseInt(Variable.getVariable("explore_count").value) == 4) {
			Type.getVariable("explore_count").value = 5;
			Type.getVariable("explore_count").save();
			new FullPopupScreen(U.getContext()) {
				
				{
					// Size -1 by -1 fills the popup and FIT_XY stretches the image to it.
					final ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					addView(imageView, -1, -1);
					// The bitmap is fetched off the UI thread, and setImageBitmap is posted back
					// because views may only be changed on the UI thread.
					U.runOnExecutorThread(new Runnable() {
						@Override
						public void run() {
							final Bitmap bm = U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.explore.png", false);
							U.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(bm);
								}
							});
						}
					});
				}
				
				@Override
				protected void dispatchDraw(Canvas canvas) {
					// Drawing after super.dispatchDraw keeps the text above the image child.
					super.dispatchDraw(canvas);
					canvas.drawText("It's easy to find your favorite", U.width/2,
							U.titleFeedHeight*2, Fonts.blackCenterBold);
					canvas.drawText("products with the browse menu.", U.width/2,
							U.titleFeedHeight*2+lineSpacing, Fonts.blackCenterBold);
					canvas.drawText("Check it out", U.width/2,
							U.titleFeedHeight*2+lineSpacing*2, Fonts.blackCenterBold);
				}

				@Override
				public boolean onTouchEvent(MotionEvent e) {
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_UP:
						// Only a release within the top-left square of side titleFeedHeight hides
						// the overlay and opens the drawer.
						if (e.getX() < U.titleFeedHeight 
								&& e.getY() < U.titleFeedHeight) {
							hide();
							Requests.OPEN_DRAWER.execute();
						}
						return true;
					default:
						return super.onTouchEvent(e);
					}
				};
			}.show();
		}
	}
	
	/**
	 * Returns true only when it marked the flag and started the chain.
	 */
	public static boolean showHomeWantTutorialIfNeed() {
		if (!U.parseBoolean(Type.getVariable("tutorial_home_want").value)) {
			Type.getVariable("tutorial_home_want").value = "true";
			Type.getVariable("tutorial_home_want").save();
			showHomeWantTutorial();
			return true;
		}
		return false;
	}

	public static void showHomeBuyTutorialIfNeed() {
		// Needs the counter at exactly 3 and the buy flag unset; the want step does not check the
		// buy flag.
		if (!U.parseBoolean(Type.getVariable("tutorial_pressed_buy").value)
				&& U.parseInt(Variable.getVariable("explore_count").value) == 3) {
			Type.getVariable("tutorial_pressed_buy").value = "true";
			Type.getVariable("tutorial_pressed_buy").save();
			showHomeBuyTutorial();
		}
	}
	
	/**
	 * First chain step: six lines starting at half height, each lineSpacing lower.
	 */
	private static void showHomeWantTutorial() {
		new FullPopupScreen(U.getContext()) {

			{
				final ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(imageView, -1, -1);
				U.runOnExecutorThread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bm = U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.home.want.png", false);
						U.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bm);
							}
						});
					}
				});
			}
			
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				canvas.drawText("Saw something you like!", U.width/2, getHeight()/2, Fonts.blackCenterBold);
				canvas.drawText("Tap Want it, and add the item", U.width/2, getHeight()/2+lineSpacing, Fonts.blackCenterBold);
				canvas.drawText("to your wish list", U.width/2, getHeight()/2+lineSpacing*2, Fonts.blackCenterBold);
				canvas.drawText("You may also receive special", U.width/2, getHeight()/2+lineSpacing*3, Fonts.blackCenterBold);
				canvas.drawText("discounts on items you want", U.width/2, getHeight()/2+lineSpacing*4, Fonts.blackCenterBold);
				canvas.drawText("Next ->", U.width/2, getHeight()/2+lineSpacing*5, Fonts.redCenterBold);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					// Any release advances to the buy step.
					hide();
					Tutorials.showHomeBuyTutorial();
					return true;
				default:
					return super.onTouchEvent(event);
				}
			}
		}.show();
	}
	
	
	/**
	 * Second chain step, with its text at two thirds of the height.
	 */
	private static void showHomeBuyTutorial() {
		new FullPopupScreen(U.getContext()) {

			{
				final ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(imageView, -1, -1);
				U.runOnExecutorThread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bm = U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.home.buy.png", false);
						U.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bm);
							}
						});
					}
				});
			}
			
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				canvas.drawText("Tap Buy it to purchase the item", U.width/2, getHeight()*2/3, Fonts.blackCenterBold);
				canvas.drawText("Next ->", U.width/2, getHeight()*2/3+lineSpacing, Fonts.redCenterBold);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					hide();
					Tutorials.showBuyTutorial();
					return true;
				default:
					return super.onTouchEvent(event);
				}
			}
		}.show();
	}
	
	
	/**
	 * Final chain step; a release only hides it.
	 */
	private static void showBuyTutorial() {
		new FullPopupScreen(U.getContext()) {

			{
				final ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(imageView, -1, -1);
				U.runOnExecutorThread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bm = U.loadBitmapAndGet("http://cdn.example/android/tutorials/tutorial.buy.png", false);
						U.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bm);
							}
						});
					}
				});
			}
			
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				canvas.drawText("Fill in all the options and shipping", U.width/2, getHeight()/3, Fonts.blackCenterBold);
				canvas.drawText("details and then check out securely", U.width/2, getHeight()/3+lineSpacing, Fonts.blackCenterBold);
				canvas.drawText("with credit card or PayPal", U.width/2, getHeight()/3+lineSpacing*2, Fonts.blackCenterBold);
				canvas.drawText("Close", U.width/2, getHeight()/3+lineSpacing*3, Fonts.redCenterBold);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					hide();
					return true;
				default:
					return super.onTouchEvent(event);
				}
			}
		}.show();
	}
}
