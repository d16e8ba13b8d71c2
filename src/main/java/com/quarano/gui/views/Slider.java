/*
 * Pages horizontally through a list of image sources, either as plain images or as pinch-zoomable
 * ones, and can wrap the adapter in an infinite pager adapter. The adapter builds each page on
 * demand, and each page starts loading its bitmap the first time it is drawn. With zoom on, every
 * zoomable child is reset whenever the pager comes to rest on a page. The owner calls drawPages on
 * its own canvas to overlay a page indicator, or a loading notice when there is a single image.
 */
package com.quarano.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.gui.screens.userphoto.UserPhoto;

public class Slider extends InfiniteViewPager {
	private final RectF roundRect = new RectF();
	private final PagerAdapter pagerAdapter;

	public Slider(final Context context, final String[] images, final ImageView.ScaleType scaleType, final boolean zoom, final boolean infinite) {
		super(context);

		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(final View view, final Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public Object instantiateItem(final View collection, final int position) {
				// The created view is itself the key object, which is why isViewFromObject
				// compares by identity and destroyItem removes the object as a view.
				final View iv;
				if (zoom) {
					iv = new ZoomableImageView(Slider.this.getContext(), images, position);
				} else {
					iv = new ImageView(context) {
						private boolean loaded = false;
						{
							setWillNotDraw(false);
							setScaleType(scaleType);
						}

						@Override
						protected void onDraw(final Canvas canvas) {
							super.onDraw(canvas);
							if (!loaded) {
								loaded = true;
								U.loadBitmapIntoImageView(images[position], this, true);
							}
						}
					};
				}
				((ViewPager) collection).addView(iv, 0);
				return iv;
			}

			@Override
			public void destroyItem(final View collection, final int position, final Object view) {
				((ViewPager) collection).removeView((View) view);
			}
		};

		if (infinite) {
			setAdapter(new InfinitePagerAdapter(pagerAdapter));
		} else {
			setAdapter(pagerAdapter);
		}

		if (zoom) {
			setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// A pixel offset of zero means the pager rests exactly on a page, so the zoom
					// and pan left on every page in view are undone.
					if (positionOffsetPixels == 0) {
						try {
							for (int i = 0; i < getChildCount(); i++) {
								final View child = getChildAt(i);
								if (child instanceof ZoomableImageView) {
									((ZoomableImageView) child).reset();
								}
							}
							invalidate();
						} catch (Throwable th) {
						}
					}
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	public void drawPages(final Canvas canvas, final int dy) {
		drawPages(canvas, dy, false);
	}

	public void drawPages(Canvas canvas, int dy, boolean loadingMore) {
		// pagerAdapter counts the real images, while getAdapter returns whichever adapter was set.
		// With a single image, no indicator is drawn.
		if (pagerAdapter.getCount() > 1) {
			if (getAdapter().getCount() < 8) {
				final int circleSize = getHeight() / 20;
				// With width 1000, height 400 and five pages: circleSize is 20 and x is (1000 - 80
				// + 5) / 2 = 462. The dots fall at 462 to 542, radius 5, at y 380 + dy.
				final int x = (getWidth() - circleSize * (getAdapter().getCount() - 1) + circleSize / 4) / 2;
				for (int i = 0; i < getAdapter().getCount(); i++) {
					canvas.drawCircle(circleSize * i + x, getHeight() - circleSize + dy, circleSize / 4 ,
							(i == getCurrentItem()) ? Drawables.redPaint : Drawables.darkGrayPaint);
					canvas.drawCircle(circleSize * i + x, getHeight() - circleSize + dy, circleSize / 4, Drawables.whiteStroke2Paint);
				}
			} else {
				final String viewing = getCurrentItem() + 1 + " / " + pagerAdapter.getCount();
				// The box runs from x 10 to U.width / 4 + 10, so text centered at U.width / 8 + 10
				// sits in its middle.
				roundRect.set(10, getHeight() - Fonts.whiteLeft.height + Fonts.whiteLeft.ascent * 3 / 4 + dy, U.width / 4 + 10,
						getHeight() + Fonts.whiteLeft.ascent / 2 + dy);
				canvas.drawRoundRect(roundRect, U.width / 64, U.width / 64, Drawables.blackMaskPaint);
				U.drawChainedTextBitmap(viewing, Fonts.whiteLeft, U.width / 8 + 10, getHeight() - Fonts.whiteLeft.height + dy).drawCentered(canvas);
			}
		} else if (loadingMore) {
			final String loading = "Loading more...";
			roundRect.set(10, getHeight() - Fonts.whiteLeft.height + Fonts.whiteLeft.ascent * 3 / 4 + dy, Fonts.whiteLeft.getWidth(loading) * 120 / 100 + 10,
					getHeight() + Fonts.whiteLeft.ascent / 2 + dy);
			canvas.drawRoundRect(roundRect, U.width / 64, U.width / 64, Drawables.blackMaskPaint);
			// Three characters are cut and the current second modulo 4 is added back, so zero to
			// three dots show, one more each second. At second 7 all three show.
			U.drawChainedTextBitmap(loading.substring(0, loading.length() - 3 + (int) (System.currentTimeMillis() / 1000) % 4), Fonts.whiteLeft, (int) roundRect.left + 10,
					getHeight() - Fonts.whiteLeft.height + dy + 0).drawLeft(canvas);
		}
	}

	private static class ZoomableImageView extends View {
		private final String[] images;
		private final int index;
		private Bitmap bitmap = null;

		private float scale = 1;
		private Matrix transform = new Matrix();
		private final UserPhoto.Vector2D position = new UserPhoto.Vector2D();

		private EditPhotoScreen.TouchManager touchManager = new EditPhotoScreen.TouchManager(2);

		private boolean loaded = false;

		public ZoomableImageView(Context context, String[] images, int index) {
			super(context);
			this.images = images;
			this.index = index;
			setWillNotDraw(false);
		}

		public void reset() {
			if (bitmap != null) {
				// With U.width 1000 and a 500-wide bitmap, scale becomes 2. Through onDraw's
				// transform the bitmap's x range 0 to 500 maps to 0 to 1000, filling the width
				// from the top.
				scale = (float) U.width / bitmap.getWidth();
				position.set(U.width, U.width);
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (!loaded) {
				loaded = true;
				U.runOnExecutorThread(new Runnable() {
					@Override
					public void run() {
						// The bitmap is fetched off the UI thread. reset then runs back on the UI
						// thread to fit and redraw it.
						bitmap = U.loadBitmapAndGet(images[index], true);

						U.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reset();
							}
						});
					}
				});
			}

			if (bitmap != null) {
				transform.reset();
				// The bitmap point (U.width / 2, U.width / 2) is moved to the origin, scaled, and
				// then placed at position, so pinching scales about that point.
				transform.postTranslate(-U.width / 2f, -U.width / 2f);
				transform.postScale(scale, scale);
				transform.postTranslate(position.getX(), position.getY());

				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.blackPaint);
				canvas.drawBitmap(bitmap, transform, Drawables.bitmapPaint);
			} else {
				canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.whitePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			try {
				touchManager.update(me);

				if (touchManager.getPressCount() == 1) {
					// One finger pans by its move delta. Two fingers scale by the ratio of the
					// current to the previous distance between them: a spread from 200 to 300
					// pixels scales by 1.5. A previous distance of zero is skipped to avoid
					// dividing by it.
					position.add(touchManager.moveDelta(0));
				} else if (touchManager.getPressCount() == 2) {
					final UserPhoto.Vector2D vector = touchManager.getVector(0, 1);
					final UserPhoto.Vector2D previousVector = touchManager.getPreviousVector(0, 1);
					final float length = vector.getLength();
					final float previousLength = previousVector.getLength();
					if (previousLength != 0) {
						scale = scale * length / previousLength;
					}
				}

				invalidate();
			} catch (Throwable th) {
			}

			return true;
		}
	}
}
