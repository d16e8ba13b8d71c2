/*
 * Shows the scroller feed's cells in one horizontal row, with either a Facebook connect action or
 * a plain spacer beneath it. Cell images load lazily: after each layout and each scroll,
 * loadImagesIfNeed asks every CellView in the row to load if needed. When the last child is a
 * SpinnerCellView and the row is scrolled fully right, the spinner is triggered. updateCells then
 * swaps the spinner for the cells that arrived, and replaceCells rebuilds the row from scratch.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quarano.U;
import com.quarano.gui.cells.CellView;
import com.quarano.gui.cells.SpinnerCellView;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import java.util.List;

public class CellsScrollerFeedView extends FeedView {

	private final CellsScrollerFeed cellsScrollerFeed;
	private final HorizontalScrollView horizontalScrollView;
	private final LinearLayout linearLayout;

	public CellsScrollerFeedView(Context context, Feed feed) {
		super(context, feed);

		cellsScrollerFeed = (CellsScrollerFeed) feed;

		setWillNotDraw(false);

		LinearLayout verticalLinearLayout = new LinearLayout(context);
		verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);

		horizontalScrollView = createHorizontalScrollView(context);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);

		linearLayout = new LinearLayout(context);
		for (Cell cell : cellsScrollerFeed.cells) {
			// A gap of U.width/40 comes before every cell, so there is none after the last one.
			linearLayout.addView(new View(context), U.width / 40, 1);
			linearLayout.addView(cell.getView(context));
		}
		horizontalScrollView.addView(linearLayout);

		verticalLinearLayout.addView(horizontalScrollView);
		
		// The connect action shows only when the feed asks for it and the fb_linked variable does
		// not parse as true.
		if (cellsScrollerFeed.fbConnect && !U.parseBoolean(Type.getVariable("fb_linked").value)) {
			// The spacers above and below add up to U.width * 4/80, the same U.width/20 as the
			// spacer in the other branch, so apart from the action itself the space under the
			// cells matches.
			verticalLinearLayout.addView(new View(context), U.width,
					U.width / 80);
			
			verticalLinearLayout.addView(new ActionFeed(ActionFeed.Types.FACEBOOK,
					"follow your facebook friends",
					"connect with facebook",
					Requests.SUBMIT_FB_STATE,
					null, "facebook_icon").getView(context));
			
			verticalLinearLayout.addView(new View(context), U.width,
					U.width * 3 / 80);
		} else {
			verticalLinearLayout.addView(new View(context), U.width, U.width / 20);
		}
		addView(verticalLinearLayout);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawDivider(canvas, U.width / 40);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		loadImagesIfNeed();
	}

	public void loadImagesIfNeed() {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			// Spacer views are skipped; only CellView children are asked to load.
			if (linearLayout.getChildAt(i) instanceof CellView) {
				((CellView) linearLayout.getChildAt(i)).loadImageIfNeed();
			}
		}
	}

	private HorizontalScrollView createHorizontalScrollView(Context context) {
		return new HorizontalScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Scrolled to the very end with a spinner as last child: load more
				if (linearLayout.getChildAt(linearLayout.getChildCount() - 1) instanceof SpinnerCellView) {
					// This is zero only when the viewport's right edge meets the row's right edge:
					// a row ending at 2000, in a 1000-wide view scrolled to 1000, fires, while one
					// pixel short does not.
					if (linearLayout.getRight() - (getWidth() + getScrollX()) == 0) {
						SpinnerCellView scv = (SpinnerCellView) linearLayout
								.getChildAt(linearLayout.getChildCount() - 1);
						scv.executeIfNeed();
					}
				}

				loadImagesIfNeed();

				super.onScrollChanged(l, t, oldl, oldt);
			}
		};
	}
	
	public void updateCells(List<Cell> cells) {
		// Acts only while a spinner ends the row; getChildAt returns null on an empty row, so
		// nothing happens then. A null cells list just removes the spinner. New cells are appended
		// with no gap views.
		if (linearLayout.getChildAt(linearLayout.getChildCount() - 1) instanceof SpinnerCellView) {
			linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
			
			if (cells != null) {
				for (Cell f : cells) {
					linearLayout.addView(f.getView(linearLayout.getContext()));
				}
			}
		}
	}
	
	public void replaceCells(Cell[] cells) {
		linearLayout.removeAllViews();
		for (int i = 0; i < cells.length; i++) {
			CellView cv = cells[i].getView(linearLayout.getContext());
			// A cell's view may already sit in another parent, and adding a view that has a parent
			// throws, so it is detached first. The rebuilt row has no gap views.
			if (cv.getParent() != null) {
				((ViewGroup) cv.getParent()).removeView(cv);
			}
			linearLayout.addView(cv);
		}
	}
}
