/*
 * Shows a header bar split into a Filter half and a Sort By half. A press on either half fills a
 * vertical LinearLayout with a blank spacer row and one row per option, then animates the view's
 * height so the rows fit. Releasing on a row collapses the view and opens the categories screen
 * with the chosen filter or sort index. The price filter labels are built once in a static block
 * from the "set_price_filter" and "currency" variables, and a label's sorted position is the
 * filter index. The expanded flags flip the arrows in onDraw and let a later press on the header
 * collapse the list.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemsFilterFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

/**
 * ViewPresenter: a ItemsFilterFeed's View
 * 
 * @see com.quarano.logic.feeds.ItemsFilterFeed
 */
public class ItemsFilterFeedView extends FeedView {

	/**
	 * This is the collapsed height; the expanded height is set only through U.animatedResizeView.
	 */
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.titleFeedHeight);
	/**
	 * The array index of each entry is the sortBy value that is sent and compared.
	 */
	private final static String[] sortValues = new String[] { "Newest", "Most Wanted", "Most GOTit", "Price: low to high", "Price: high to low" };
	private final static String[] filterValues;
	static {
		// Each entry has the form "min|max", with "null" as max for an open range; with currency
		// "$", "10|50" becomes "$10 - 50" and "100|null" becomes "$100 +". Every entry must
		// contain a '|'.
		Set<String> pricePairs = (Set<String>) Type.getVariable("set_price_filter").value;
		// Slot 0 is reserved for "All", so a filter of 0 means no price filter.
		filterValues = new String[pricePairs.size() + 1];
		filterValues[0] = "All";
		int i = 1;
		for (String pricePair : pricePairs) {
			String[] prices = pricePair.split("\\|");
			filterValues[i++] = Type.getVariable("currency").value.toString() + prices[0] + (prices[1].equals("null") ? " +" : " - " + prices[1]);
		}
		// "All" sorts first, and the rest sort by minimum price, parsed from the second character
		// up to the first space ("$10 - 50" gives 10). This relies on a one-character currency
		// prefix.
		Arrays.sort(filterValues, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (lhs.startsWith("All"))
					return -1;
				else if (rhs.startsWith("All"))
					return 1;
				return U.parseInt(lhs.substring(1, lhs.indexOf(' '))) - U.parseInt(rhs.substring(1, rhs.indexOf(' ')));
			}
		});
	}

	private final ItemsFilterFeed itemsFilterFeed;

	private final LinearLayout linearLayout;
	/**
	 * Both flags are cleared together on collapse, and each expansion sets only its own flag.
	 */
	private boolean isFilterExpanded = false, isSortExpanded = false;

	public ItemsFilterFeedView(Context context, final Feed feed) {
		super(context, feed);

		itemsFilterFeed = ((ItemsFilterFeed) feed);
		setLayoutParams(layoutParams);
		setWillNotDraw(false);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout);

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean processed;
		switch (me.getAction()) {

		case MotionEvent.ACTION_DOWN:
			processed = true;
			// While a list is open, a press in the header band collapses it back to header height;
			// the option rows lie below that band and handle their own touches.
			if ((isFilterExpanded || isSortExpanded) && me.getY() < U.titleFeedHeight) {
				isFilterExpanded = false;
				isSortExpanded = false;
				U.animatedResizeView(this, getWidth(), U.titleFeedHeight);
			} else if (me.getX() < getWidth() / 2) {

				isFilterExpanded = true;
				linearLayout.removeAllViews();
				// The spacer row has the header's height, so the options start below the header
				// that onDraw paints.
				linearLayout.addView(new View(getContext()), getWidth(), U.titleFeedHeight);
				for (int i = 0; i < filterValues.length; ++i) {
					final int j = i;
					linearLayout.addView(new View(getContext()) {
						@Override
						protected void onDraw(Canvas canvas) {
							super.onDraw(canvas);
							// A check mark flags the current filter; because ascent is negative,
							// subtracting it and halving centres the text vertically in the row.
							canvas.drawText(filterValues[j] + (itemsFilterFeed.filter == j ? " √" : ""), U.leftMargin, (U.titleFeedHeight - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
							canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.dividerPaint);
						}

						@Override
						public boolean onTouchEvent(MotionEvent me) {
							boolean processed;
							switch (me.getAction()) {
							case MotionEvent.ACTION_DOWN:
								processed = true;
								break;
							case MotionEvent.ACTION_UP:
								processed = true;
								U.animatedResizeView(ItemsFilterFeedView.this, getWidth(), U.titleFeedHeight);
								// This passes j as the new filter and keeps the current categories
								// and sortBy.
								Requests.CATEGORIES_SCREEN.execute(true, itemsFilterFeed.categories, j, itemsFilterFeed.sortBy);
								break;
							default:
								processed = super.onTouchEvent(me);
							}

							return processed;
						}
					}, getWidth(), U.titleFeedHeight);
				}
				// The new height is the header plus one row per option, so four filter values give
				// 5 × titleFeedHeight.
				U.animatedResizeView(ItemsFilterFeedView.this, getWidth(), U.titleFeedHeight * (filterValues.length + 1));

			} else {

				isSortExpanded = true;
				linearLayout.removeAllViews();
				linearLayout.addView(new View(getContext()), getWidth(), U.titleFeedHeight);
				for (int i = 0; i < sortValues.length; ++i) {
					final int j = i;
					linearLayout.addView(new View(getContext()) {
						@Override
						protected void onDraw(Canvas canvas) {
							super.onDraw(canvas);
							canvas.drawText(sortValues[j] + (itemsFilterFeed.sortBy == j ? " √" : ""), U.leftMargin, (U.titleFeedHeight - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
							canvas.drawLine(0, getHeight(), getWidth(), getHeight(), Drawables.dividerPaint);
						}

						@Override
						public boolean onTouchEvent(MotionEvent me) {
							boolean processed;
							switch (me.getAction()) {
							case MotionEvent.ACTION_DOWN:
								processed = true;
								break;
							case MotionEvent.ACTION_UP:
								processed = true;
								U.animatedResizeView(ItemsFilterFeedView.this, getWidth(), U.titleFeedHeight);
								// This keeps the current filter and passes j as the new sort
								// index.
								Requests.CATEGORIES_SCREEN.execute(true, itemsFilterFeed.categories, itemsFilterFeed.filter, j);
								break;
							default:
								processed = super.onTouchEvent(me);
							}

							return processed;
						}
					}, getWidth(), U.titleFeedHeight);
				}
				U.animatedResizeView(ItemsFilterFeedView.this, getWidth(), U.titleFeedHeight * (sortValues.length + 1));

			}
			break;

		case MotionEvent.ACTION_UP:
			processed = true;
			break;

		default:
			processed = super.onTouchEvent(me);
		}

		return processed;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Once a nonzero filter is chosen, the header shows its price range instead of "Filter".
		canvas.drawText(itemsFilterFeed.filter == 0 ? "Filter" : filterValues[itemsFilterFeed.filter], U.leftMargin, (U.titleFeedHeight - Fonts.blackLeft.ascent) / 2, Fonts.grayLeft);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(isFilterExpanded ? R.drawable.up_arrow : R.drawable.down_arrow), getWidth() / 2 - U.leftMargin, U.titleFeedHeight / 2);
		canvas.drawText("Sort By", U.leftMargin + U.width / 2, (U.titleFeedHeight - Fonts.blackLeft.ascent) / 2, Fonts.grayLeft);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(!isSortExpanded ? R.drawable.down_arrow : R.drawable.up_arrow), getWidth() - U.leftMargin, U.titleFeedHeight / 2);
		drawDivider(canvas);
		// The vertical divider between the two halves is inset top and bottom by
		// horizontalDividerDy.
		canvas.drawLine(getWidth() / 2, horizontalDividerDy, getWidth() / 2, U.titleFeedHeight - horizontalDividerDy, Drawables.dividerPaint);
	}
}
