/*
 * Builds the buy screen in one vertical LinearLayout: the constructor adds a back-button title and
 * a spinner, and onFinishLoad later replaces the spinner with the form. Choice rows keep no state
 * of their own. Delivery rows use the order_delivery_type and order_delivery_cost variables
 * through selectDelivery, and property rows use buyFeed.propertiesSelections, which holds one
 * Property per type name.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.BuyFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Property;
import com.quarano.logic.types.Type;

import java.util.Set;

/**
 * The buy form. It shows a spinner until BuyFormHandler has the buyer's saved details, then the
 * item's delivery options, one choice per property type of the item, the delivery address and
 * the two ways to pay.
 */
public class BuyFeedView extends FeedView {

	/**
	 * Scaled once at class load. The circle is centred at imageLeft + imageSize / 2, and the text
	 * starts one imageLeft gap after it.
	 */
	private static final int imageLeft = U.scaleIntX(U.i(R.integer.item_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.item_feed_image_size));

	private final BuyFeed buyFeed;
	private final LinearLayout main;

	public BuyFeedView(Context context, BuyFeed feed) {
		super(context, feed);
		buyFeed = feed;

		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		add(new TitleFeed("BUY IT", true, new TitleFeed.Button("action_icon_red_back", Requests.BACK.create()), null));
		add(new SpinnerFeed());
		addView(main);
	}

	private void add(Feed feed) {
		main.addView(feed.getView(getContext()));
	}

	/**
	 * Called on the UI thread once the order_* variables and item_properties hold the server's
	 * values.
	 */
	public void onFinishLoad() {
		// Index 1 is the SpinnerFeed the constructor added after the title, so this must run once,
		// after construction, with nothing else added to main in between.
		main.removeViewAt(1);

		// Delivery types are Order.deliveryTypes indexes; an item offers mail and door to door
		// delivery when their cost is not -1.
		add(new ActionFeed(ActionFeed.Types.TITLE, "Delivery", null, null, null, null));
		// Index i matches Order.deliveryTypes[i], and -1 hides a type. For example, deliveryCost
		// -1, canPickup true and dtdCost 15 give {-1, 0, 15}: pick-up is preselected at cost 0 and
		// shows no price, and the third row reads its type, the currency and 15.0.
		final float[] costs = {buyFeed.item.deliveryCost, buyFeed.item.canPickup ? 0 : -1, buyFeed.item.dtdCost};
		boolean first = true;
		for (int i = 0; i < costs.length; i++) {
			if (costs[i] >= 0) {
				final int type = i;
				if (first) {
					// Every load replaces any earlier order_delivery_type with the first offered
					// type; if no type is offered, both variables keep their old values.
					selectDelivery(type, costs[type]);
					first = false;
				}
				main.addView(new ChoiceRow(getContext(), Order.deliveryTypes[i] + (costs[i] > 0 ? " " + Type.getVariable("currency").value + costs[i] : "")) {
					@Override
					boolean isChosen() {
						return U.parseInt(Type.getVariable("order_delivery_type").value) == type;
					}

					@Override
					void choose() {
						selectDelivery(type, costs[type]);
					}
				});
			}
		}

		// One value of each of the item's property types must be picked; the first one starts
		// picked.
		buyFeed.propertiesSelections.clear();
		// Rows follow the set's iteration order. A type's title goes only before the first of its
		// properties met, and ids that Type.getProperty does not resolve get no row.
		for (String id : (Set<String>) Type.getVariable("item_properties").value) {
			final Property property = Type.getProperty(id);
			if (property == null) continue;
			if (!buyFeed.propertiesSelections.containsKey(property.typeName)) {
				buyFeed.propertiesSelections.put(property.typeName, property);
				add(new ActionFeed(ActionFeed.Types.TITLE, property.typeDescription, null, null, null, null));
			}
			main.addView(new ChoiceRow(getContext(), property.value) {
				@Override
				boolean isChosen() {
					// Compares by reference, so only the exact Property stored for the type shows
					// as chosen.
					return buyFeed.propertiesSelections.get(property.typeName) == property;
				}

				@Override
				void choose() {
					buyFeed.propertiesSelections.put(property.typeName, property);
				}
			});
		}

		add(new ActionFeed(ActionFeed.Types.TITLE, "Delivery address", null, null, null, null));
		final String[][] inputs = {{"order_first_name", "First name"}, {"order_last_name", "Last name"}, {"order_email", "Email"},
				{"order_phone", "Phone"}, {"order_street", "Street"}, {"order_no", "Number"}, {"order_apt", "Apartment"},
				{"order_city", "City"}, {"order_country", "Country"}, {"order_zip", "Zip code"}};
		for (String[] input : inputs) {
			add(new InputFeed(input[0], input[1], null, null, false, false, null));
		}
		add(new InputFeed("order_comment", "Comment to the store", null, null, true, false, null));

		add(new ActionFeed(ActionFeed.Types.RED_BUTTON, "PAY WITH PAYPAL", null, Requests.RUNNABLE, new Object[] {buyFeed.executorMpl}, null));
		add(new ActionFeed(ActionFeed.Types.LINK, "Pay on the PayPal website", null, Requests.RUNNABLE, new Object[] {buyFeed.executorNotMpl}, null));
	}

	private static void selectDelivery(int type, float cost) {
		Type.getVariable("order_delivery_type").value = type;
		Type.getVariable("order_delivery_cost").value = cost;
	}

	/**
	 * A row with a check circle; a tap picks it and repaints its group.
	 */
	private abstract static class ChoiceRow extends FeedView {
		private final String text;

		ChoiceRow(Context context, String text) {
			super(context, null);
			this.text = text;
			setBackgroundColor(Color.WHITE);
			// A ViewGroup skips onDraw unless this flag is cleared, and the circle and text are
			// drawn there.
			setWillNotDraw(false);
			setLayoutParams(new LinearLayout.LayoutParams(U.width, U.titleFeedHeight));
		}

		abstract boolean isChosen();

		abstract void choose();

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			U.drawBitmapScaledCenterAligned(canvas, U.bm(isChosen() ? R.drawable.circle_v_red_selected : R.drawable.circle_v_gray), imageLeft + imageSize / 2, getHeight() / 2);
			// Since ascent is negative, a baseline at (height - ascent) / 2 centres the text
			// vertically.
			canvas.drawText(text, (imageLeft << 1) + imageSize, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, Drawables.dividerPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for every event keeps the gesture coming after ACTION_DOWN. The
			// choice happens on ACTION_UP, and U.invalidate asks for a repaint because isChosen is
			// read only while drawing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				U.clickSound();
				choose();
				U.invalidate();
			}
			return true;
		}
	}
}
