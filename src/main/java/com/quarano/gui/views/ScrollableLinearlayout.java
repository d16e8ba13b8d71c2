package com.quarano.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quarano.U;

/**
 * All children go into the inner LinearLayout. Once scrolling stops, the view snaps fully to the
 * left or the right.
 */
public class ScrollableLinearlayout extends HorizontalScrollView {
	private final LinearLayout linearLayout;

	private Runnable runnable = null;

	private int lastY = Integer.MIN_VALUE;

	private int dir;

	private volatile long time;

	private final Runnable runnableDef = new Runnable() {
		@Override
		public void run() {
			while (time > System.currentTimeMillis()) {
				U.sleep(50);
			}

			// The view is scrolled on the UI thread, which also clears runnable.
			U.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ScrollableLinearlayout.this.fullScroll(dir);
					runnable = null;
				}
			});
		}
	};

	public ScrollableLinearlayout(Context context) {
		super(context);
		linearLayout = new LinearLayout(context);
		super.addView(linearLayout);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Snaps back to the start only when scrolled less than an eighth of the screen width.
		if (l < U.width / 8) {
			dir = FOCUS_LEFT;
		} else {
			dir = FOCUS_RIGHT;
		}

		// Every scroll event pushes the deadline 50 ms further, so the snap waits for a 50 ms
		// pause. The non-null runnable keeps one waiter running at a time.
		time = System.currentTimeMillis() + 50;
		if (runnable == null) {
			runnable = runnableDef;
			U.runOnExecutorThread(runnable);
		}
	}

	@Override
	public void addView(View child) {
		linearLayout.addView(child);
	}

	public void addView(View child, LinearLayout.LayoutParams params) {
		linearLayout.addView(child, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		linearLayout.addView(child, width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The first draw records the top. If a later draw finds the top has changed, the row
		// scrolls back to its start and the new top is recorded.
		if (lastY != Integer.MIN_VALUE) {
			if (lastY != getTop()) {
				fullScroll(FOCUS_LEFT);
				lastY = getTop();
			}
			return;
		}

		lastY = getTop();
	}

	public void fold() {
		fullScroll(ScrollableLinearlayout.FOCUS_LEFT);
	}
}
