/*
 * Builds the on-screen card for one order feed entry as a vertical stack of custom-drawn panels: a
 * header with the other party's picture and name, a status bar, an optional rejection reason, the
 * item row, an optional delivery estimate, a comments row, and address and contact blocks. What
 * appears, and what each tap does, depends on whether the current user is a store and on the
 * order's status and delivery type. All sizes derive from one unit u, a fortieth of U.width. Taps
 * issue requests through Requests, sometimes only after a PopupDialog confirmation.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.OrderFeed;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Date;

/**
 * All work happens in the constructor; the anonymous panels keep references to orderFeed, item,
 * user and store and read them again in each draw and touch handler.
 */
public class OrderFeedView extends FeedView {
	/**
	 * The constructor's feed, cast once; every panel reads the order through this field.
	 */
	private final OrderFeed orderFeed;

	/**
	 * The feed passed in must be an OrderFeed, otherwise the cast below throws ClassCastException.
	 * The item, buyer and store are looked up once from the order's ids and captured as finals by
	 * the panels.
	 */
	public OrderFeedView(Context context, Feed feed) {
		super(context, feed);
		// Initialization
		orderFeed = (OrderFeed) feed;

		final Item item = Type.getItem(orderFeed.order.itemId);
		final User user = Type.getUser(orderFeed.order.userId);
		final User store = Type.getUser(orderFeed.order.storeId);
		// True for a store when the delivery type is not 1 and for a buyer when it is 1, so
		// exactly one side sees the address block for a given order. For type 1, which the item
		// row shows as free shipping, the buyer gets the pickup address; otherwise the store gets
		// the customer's shipping details.
		final boolean showCustomerInfo =
			(Type.getCurrentUser().isStore && orderFeed.order.deliveryType != 1) ||
				(!Type.getCurrentUser().isStore && orderFeed.order.deliveryType == 1);

		// Layout unit for every size and offset below. With U.width of 1080, u is 27, so the
		// header is 162 high and its picture 135 square at left 40 and top 13 (3*27/2 truncates to
		// 40).
		final int u = U.width / 40;
		// One shared instance each of roundRect and calcDate; every use overwrites the value fully
		// before reading it, so nothing carries over between draws.
		final RectF roundRect = new RectF();
		final Date calcDate = new Date();
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		{
			// Top space
			View view = new View(context);
			container.addView(view, U.width, u);
		}
		{
			// ORDER header
			RelativeLayout view = new RelativeLayout(context) {
				{
					// RelativeLayout is a ViewGroup, which skips onDraw by default; without this
					// the border, name and date below would never be drawn.
					setWillNotDraw(false);
					{
						// Profile image view
						ImageView imageView = new ImageView(context) {
							@Override
							protected void dispatchDraw(Canvas canvas) {
								super.dispatchDraw(canvas);
								U.drawCircleMask(canvas, this, com.quarano.gui.drawables.Drawables.whitePaint, com.quarano.gui.drawables.Drawables.whiteStroke2Paint);
							}
						};
						// Shows the counterpart: a store sees the buyer's thumbnail, a buyer sees
						// the store's, with user_default as the fallback resource. The name drawn
						// in onDraw and the profile opened on tap use the same choice.
						U.loadBitmapIntoImageView(Type.getCurrentUser().isStore ? user.thumbnail : store.thumbnail, imageView, false, R.drawable.user_default);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(5 * u, 5 * u);
						params.leftMargin = 3 * u / 2;
						params.topMargin = u / 2;
						addView(imageView, params);
					}
				}

				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Frame inset by u on each side; the name is cut to half of U.width so it
					// cannot run into the right-aligned date column.
					canvas.drawRect(u, 0, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
					// Draw user name
					canvas.drawText(U.ellipsize(Type.getCurrentUser().isStore ? user.name : store.name, Fonts.redLeftBold, U.width / 2), 9 * u, u / 2 + Fonts.redLeftBold.height, Fonts.redLeftBold);
					// Draw order date
					canvas.drawText("Order date", U.width - (2 * u), u / 2 + Fonts.blackRight.height, Fonts.blackRight);
					canvas.drawText(U.formatDate(orderFeed.order.createdAt), U.width - (2 * u), u / 2 + Fonts.grayRight.height * 2, Fonts.grayRight);
				}

				@Override
				public boolean onTouchEvent(MotionEvent me) {
					// Returning true on ACTION_DOWN claims the gesture so that ACTION_UP arrives
					// here; other actions fall through to the default handling.
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							return true;
						case MotionEvent.ACTION_UP:
							// When the feed carries a confirmMessage, its four strings fill the
							// dialog and the profile opens only from the dialog's listener;
							// without one the profile opens at once.
							if (orderFeed.confirmMessage != null)
								PopupDialog.show(
									orderFeed.confirmMessage[0], orderFeed.confirmMessage[1],
									orderFeed.confirmMessage[2], orderFeed.confirmMessage[3],
									new PopupDialog.PopupDialogListener() {
										public void onClick() {
											Requests.PROFILE_SCREEN.execute(Type.getCurrentUser().isStore ? user.id : store.id);
										}
									});
							else
								Requests.PROFILE_SCREEN.execute(Type.getCurrentUser().isStore ? user.id : store.id);
							return true;
					}
					return super.onTouchEvent(me);
				}
			};
			container.addView(view, U.width, 6 * u);
		}
		{
			// ORDER status bar
			View view = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// The top edge starts at -2, above the view's bounds, so this frame's top side
					// lands outside the visible area and the panel above supplies the dividing
					// line; the header and the text panels start at 0 instead.
					canvas.drawRect(u, -2, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
					if (Type.getCurrentUser().isStore) {
						// The label comes from storeStatuses by enum ordinal, so that array needs
						// an entry for every status in declaration order.
						String statusText = Order.storeStatuses[orderFeed.order.status.ordinal()];
						// These three statuses are exactly those the touch handler offers a change
						// popup for. The arrow marks the bar as tappable, and the text moves left
						// from 2u to 4u to leave room for it.
						if (orderFeed.order.status == Order.Statuses.PAID ||
							orderFeed.order.status == Order.Statuses.ACCEPTED ||
							orderFeed.order.status == Order.Statuses.REJECTED) {
							U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.down_arrow), U.width - (5 * u / 2), getHeight() / 2);
							canvas.drawText(statusText, U.width - (4 * u), (getHeight() - Fonts.blackRight.ascent) / 2, Fonts.blackRight);
						}
						else {
							canvas.drawText(statusText, U.width - (2 * u), (getHeight() - Fonts.blackRight.ascent) / 2, Fonts.blackRight);
						}
						canvas.drawText("Order status:", 2 * u, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
					}
					else {
						// Buyers get the label from userStatuses, centred; only DELIVERED, the one
						// status a buyer can act on, gets the gray box and arrow.
						String statusText = Order.userStatuses[orderFeed.order.status.ordinal()];
						if (orderFeed.order.status == Order.Statuses.DELIVERED) {
							int textWidth = Fonts.blackCenter.getWidth(statusText);
							// The box spans 1.2 to 1.3 times the text width around the centre,
							// with the extra room on the right for the arrow. With U.width 1080, u
							// 27 and text 200 wide it runs from x 420 to 670 and y 13 to 121, with
							// a corner radius of 5.4.
							roundRect.set((U.width - 12 * textWidth / 10) / 2, u / 2, (U.width + 13 * textWidth / 10) / 2, 9 * u / 2);
							canvas.drawRoundRect(roundRect, roundRect.height() / 20, roundRect.height() / 20, com.quarano.gui.drawables.Drawables.grayPaint);
							// The arrow's centre is half of (U.width + textWidth + 2u); with those
							// numbers (1080+200+54)/2 = 667, just inside the box's right end.
							U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.down_arrow), (U.width + Fonts.blackCenter.getWidth(statusText) + 2 * u) / 2, getHeight() / 2);
						}
						canvas.drawText(statusText, U.width / 2, (getHeight() - Fonts.blackCenter.ascent) / 2, Fonts.blackCenter);
					}
				}

				@Override
				public boolean onTouchEvent(MotionEvent me) {
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							return true;
						case MotionEvent.ACTION_UP:
							// Each popup pairs its labels with the RequestInstance array by index,
							// so the two arrays must keep the same length and order; the last
							// entry, NOTHING, backs the Cancel label. Statuses without a case show
							// no popup but still consume the tap.
							if (Type.getCurrentUser().isStore) {
								// Store status popup
								switch (orderFeed.order.status) {
									case PAID:
										// From PAID the store may accept, reject, or mark the
										// order as shipped, which submits DELIVERED.
										PopupDialog.show("Change status",
											new String[] {"Accept", "Reject", "Shipped", "Cancel"},
											new RequestInstance[] {
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.ACCEPTED),
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.REJECTED),
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.DELIVERED),
												Requests.NOTHING.create()});
										break;
									case ACCEPTED:
										// From ACCEPTED the order can go back to PAID, be shipped,
										// or be rejected.
										PopupDialog.show("Change status",
											new String[] {"Paid", "Shipped", "Reject", "Cancel"},
											new RequestInstance[] {
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.PAID),
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.DELIVERED),
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.REJECTED),
												Requests.NOTHING.create()});
										break;
									case REJECTED:
										// A rejected order can still be accepted or shipped.
										PopupDialog.show("Change status",
											new String[] {"Accept", "Shipped", "Cancel"},
											new RequestInstance[] {
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.ACCEPTED),
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.DELIVERED),
												Requests.NOTHING.create()});
										break;
								}
							}
							else {
								// User status popup
								switch (orderFeed.order.status) {
									// Buyers can only confirm an order that is DELIVERED, which
									// submits CONFIRMED.
									case DELIVERED:
										PopupDialog.show("Change status",
											new String[] {"Confirmed delivery", "Cancel"},
											new RequestInstance[] {
												Requests.SUBMIT_ORDER_STATUS.create(orderFeed.order.id, Order.Statuses.CONFIRMED),
												Requests.NOTHING.create()});
										break;
								}
							}
							return true;
					}
					return super.onTouchEvent(me);
				}
			};
			container.addView(view, U.width, 5 * u);
		}
		// Shown only for a rejected order with a non-empty reason; its height comes from the
		// wrapped text plus u of padding above and below, since no fixed height is passed to
		// addView.
		if (orderFeed.order.status == Order.Statuses.REJECTED && !U.emptyStr(orderFeed.order.reject)) {
			// Reject reason
			TextView view = new TextView(context) {
				{
					setWillNotDraw(false);
					setPadding(u * 2, u, u * 2, u);
					setText("Reason for rejecting:\n" + orderFeed.order.reject);
				}

				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawRect(u, 0, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
				}
			};
			container.addView(view);
		}
		{
			// ORDER header (items)
			RelativeLayout view = new RelativeLayout(context) {
				{
					setWillNotDraw(false);
					{
						// Item image view
						ImageView imageView = new ImageView(context);
						// The item thumbnail is 11u square in a 12u-high row, leaving half a unit
						// above and below; the name, price and details start at 14u, right of the
						// image.
						U.loadBitmapIntoImageView(item.thumbnail, imageView, false, R.drawable.user_default);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(11 * u, 11 * u);
						params.leftMargin = 3 * u / 2;
						params.topMargin = u / 2;
						addView(imageView, params);
					}
				}

				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawRect(u, -2, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
					// Draw item name and price
					canvas.drawText(U.ellipsize(item.name, Fonts.redLeftBold, U.width / 2), 14 * u, 2 * u, Fonts.redLeftBold);
					// The price shown excludes shipping and is rounded to a whole amount: if the
					// two parse calls return 25.5 and 5.0, Math.round(20.5) gives 21, prefixed by
					// the currency variable's value.
					canvas.drawText(Type.getVariable("currency").value.toString() + Math.round(U.parseFloat(orderFeed.order.price) - U.parseFloat(orderFeed.order.shippingCost)), U.width - 2 * u, 2 * u, Fonts.redRight);
					// Draw delivery type and shipping cost
					canvas.drawText(Order.deliveryTypes[orderFeed.order.deliveryType], 14 * u, 4 * u, Fonts.blackLeft);
					// Delivery type 1 always shows as free; any other type shows the shipping cost
					// with a plus sign. Order.deliveryTypes is indexed by the raw type, so it
					// needs an entry for every value the order can hold.
					canvas.drawText((orderFeed.order.deliveryType == 1 ? "free" : "+" + Type.getVariable("currency").value.toString() + Math.round(U.parseFloat(orderFeed.order.shippingCost))), U.width - (2 * u), 4 * u, Fonts.blackRight);
					// Draw properties
					canvas.drawText(orderFeed.order.propertiesString, 14 * u, 6 * u, Fonts.blackLeft);
					// Draw tracking Number
					if (!U.emptyStr(orderFeed.order.trackingNumber))
						canvas.drawText("Tracking No.: " + orderFeed.order.trackingNumber, 14 * u, 8 * u, Fonts.blackLeft);
				}

				// Runs after the children are drawn, so the status stamp lies on top of the item
				// image. It is centred at x = row height and y = half the height, which with u 27
				// puts it at 324, near the image's right edge at 337. Other statuses draw no
				// stamp.
				protected void dispatchDraw(Canvas canvas) {
					super.dispatchDraw(canvas);
					switch (orderFeed.order.status) {
                        case ACCEPTED:
                            U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_accept), getHeight(), getHeight() / 2);
                            break;
                        case REJECTED:
                            U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_rejected), getHeight(), getHeight() / 2);
                            break;
                        case DELIVERED:
                            U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.order_stamp_shipped), getHeight(), getHeight() / 2);
                            break;
					}
				}

				@Override
				public boolean onTouchEvent(MotionEvent me) {
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							return true;
						case MotionEvent.ACTION_UP:
							// Only taps in the left third of U.width, roughly the image, open the
							// item, and never for a deleted item; other taps are still consumed by
							// returning true.
							if (me.getX() < U.width / 3 && !item.isDeleted) {
								if (orderFeed.confirmMessage != null)
									PopupDialog.show(orderFeed.confirmMessage[0], orderFeed.confirmMessage[1], orderFeed.confirmMessage[2], orderFeed.confirmMessage[3], new PopupDialog.PopupDialogListener() {
										public void onClick() {
											Requests.ITEM_SCREEN.execute(item.id);
										}
									});
								else
									Requests.ITEM_SCREEN.execute(item.id);
							}
							return true;
					}
					return super.onTouchEvent(me);
				}
			};
			container.addView(view, U.width, 12 * u);
		}
		// Appears only once the order is DELIVERED and has a delivery-time timestamp after the
		// epoch; the date range is computed from that timestamp, not from the order date.
		if (orderFeed.order.status == Order.Statuses.DELIVERED && orderFeed.order.deliveryTimeCreatedAt.getTime() > 0) {
			// Estimated delivery time
			TextView view = new TextView(context) {
				{
					setWillNotDraw(false);
					setPadding(u * 2, u, u * 2, u);
					StringBuilder builder = new StringBuilder();
					builder.append("Estimated delivery time:\n");
					// Each case writes a start and an end date, formatting calcDate before it is
					// reset. UP_TO_WEEK gives one to seven days after the timestamp, UP_TO_2_WEEKS
					// seven to fourteen, and UP_TO_4_WEEKS fourteen to twenty-eight. Any other
					// value leaves only the heading.
					switch (orderFeed.order.deliveryTime) {
						case UP_TO_WEEK:
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate)).append(" - ");
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (7 * 24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate));
							break;
						case UP_TO_2_WEEKS:
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (7 * 24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate)).append(" - ");
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (14 * 24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate));
							break;
						case UP_TO_4_WEEKS:
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (14 * 24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate)).append(" - ");
							// 28 days is 2,419,200,000 milliseconds, beyond int's maximum of
							// 2,147,483,647, so the L literal makes the product long; the shorter
							// spans, up to 1,209,600,000 for 14 days, fit in int.
							calcDate.setTime(orderFeed.order.deliveryTimeCreatedAt.getTime() + (28L * 24 * 60 * 60 * 1000));
							builder.append(U.formatDate(calcDate));
							break;
					}
					setText(builder.toString());
				}

				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawRect(u, 0, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
				}

				@Override
				public boolean onTouchEvent(MotionEvent me) {
					// For a store, tapping the estimate submits DELIVERED again directly, with no
					// popup; buyers get default TextView touch handling.
					if (Type.getCurrentUser().isStore) {
						switch (me.getAction()) {
							case MotionEvent.ACTION_DOWN:
								return true;
							case MotionEvent.ACTION_UP:
								Requests.SUBMIT_ORDER_STATUS.execute(orderFeed.order.id, Order.Statuses.DELIVERED);
								return true;
						}
					}
					return super.onTouchEvent(me);
				}
			};
			container.addView(view);
		}
		{
			// ORDER comments
			View view = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawRect(u, -2, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
					// The wording switches on the count: 0 invites a first comment, otherwise the
					// count is shown, e.g. "View 3 comments / ask seller a question".
					canvas.drawText(
						orderFeed.order.commentsCount == 0 ? "Write a comment / ask seller a question" : "View " + orderFeed.order.commentsCount + " comments / ask seller a question",
						3 * u / 2, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
				}

				@Override
				public boolean onTouchEvent(MotionEvent me) {
					// Any tap on this row opens the comments screen for this order, keyed by the
					// ORDER comment type and the order id.
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							return true;
						case MotionEvent.ACTION_UP:
							// Open comments dialog
							Requests.COMMENTS_SCREEN.execute(Comment.Types.ORDER, orderFeed.order.id);
							return true;
					}
					return super.onTouchEvent(me);
				}
			};
			container.addView(view, U.width, 5 * u);
		}
		if (showCustomerInfo) {
			// Customer information / pickup address
			LinkableTextView view = new LinkableTextView(context, null) {
				{
					setWillNotDraw(false);
					setPadding(u * 2, u, u * 2, u);
					StringBuilder builder = new StringBuilder();
					if (Type.getCurrentUser().isStore) {
						// Customer address
						builder.append("Customer information:\n");
						// Uses targetName alone when there is no last name, otherwise the first
						// and last names joined by a space.
						builder.append(U.emptyStr(orderFeed.order.targetLastName) ? orderFeed.order.targetName : orderFeed.order.targetFirstName + " " + orderFeed.order.targetLastName).append("\n");
						String street = orderFeed.order.targetStreet;
						// The number and apartment are appended only when present, so street "Main
						// St", number "5" and apt "2" give "Main St 5 Apt-2", followed by the city
						// on the same line.
						if (!U.emptyStr(orderFeed.order.targetNumber)) street += " " + orderFeed.order.targetNumber;
						if (!U.emptyStr(orderFeed.order.targetApt)) street += " Apt-" + orderFeed.order.targetApt;
						builder.append(street).append(" ");
						builder.append(orderFeed.order.targetCity).append("\n");
						builder.append(orderFeed.order.targetCountry);
						if (!U.emptyStr(orderFeed.order.targetZip)) builder.append(" ").append(orderFeed.order.targetZip);
						builder.append("\n");
						builder.append(orderFeed.order.targetPhone).append("\n");
						builder.append(orderFeed.order.targetEmail);
						// Each string in the first array becomes tappable and maps by index to the
						// request in the second: the phone starts a phone redirect, and the email
						// starts an email redirect whose extra text carries the order number.
						setLinkableText(builder.toString(),
							new String[] {orderFeed.order.targetPhone, orderFeed.order.targetEmail},
							new RequestInstance[] {
								Requests.REDIRECT.create(RedirectHandler.Types.PHONE, orderFeed.order.targetPhone),
								Requests.REDIRECT.create(RedirectHandler.Types.EMAIL, orderFeed.order.targetEmail, "Storefront order number: " + orderFeed.order.orderNumber)
							});
					}
					else {
						// Pickup address
						builder.append("Pickup address:\n");
						// Buyers see the store's address; tapping the store name opens its
						// profile, and tapping the phone starts a phone redirect.
						builder.append(store.name).append("\n");
						builder.append(store.street).append("\n");
						builder.append(store.city).append("\n");
						builder.append(store.country).append("\n");
						builder.append(store.phone);
						setLinkableText(builder.toString(),
							new String[] {store.name, store.phone},
							new RequestInstance[] {
								Requests.PROFILE_SCREEN.create(store.id),
								Requests.REDIRECT.create(RedirectHandler.Types.PHONE, store.phone)
							});
					}
				}

				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.drawRect(u, -2, getWidth() - (u), getHeight(), com.quarano.gui.drawables.Drawables.blackStroke2Paint);
				}
			};
			container.addView(view);
		}
		// The contact block is shown only to buyers, after a u-high spacer.
		if (!Type.getCurrentUser().isStore) {
			{
				// Space
				View view = new View(context);
				container.addView(view, U.width, u);
			}
			{
				// ORDER contact
				LinkableTextView view = new LinkableTextView(context, null) {
					{
						setPadding(u, u, u, u);
						StringBuilder builder = new StringBuilder();
						// Two variants: without a store phone, the text and both link arrays leave
						// out the call line, so labels and requests stay aligned by index in each.
						if (U.emptyStr(store.phone)) {
							builder.append("Email seller: ").append(store.email).append("\n");
							builder.append("Have a question / problem with the order, send an order complaint to Storefront customer care.");
							setLinkableText(builder.toString(),
								new String[] {store.email, "Storefront customer care"},
								new RequestInstance[] {
									Requests.REDIRECT.create(RedirectHandler.Types.EMAIL, store.email, "Storefront order number: " + orderFeed.order.orderNumber),
									Requests.RUNNABLE.create(new Runnable() {
										public void run() {
											// The customer care link asks for confirmation first.
											// YES sends an email redirect to the support address
											// joined with the store's payment email, with a
											// subject naming the order number, a null fourth
											// argument and U.snapshot() as the last.
											PopupDialog.show("Order Complain", "Would you like to open an order complain?", "YES", "NO", new PopupDialog.PopupDialogListener() {
	                                            public void onClick() {
		                                            Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@storefront.example|" + store.paymentEmail, "Order complain for order number: " + orderFeed.order.orderNumber, null, U.snapshot());
	                                            }
	                                        });
										}
									})
								});
						}
						else {
							builder.append("Email seller: ").append(store.email).append("\n");
							builder.append("Call seller: ").append(store.phone).append("\n");
							builder.append("Have a question / problem with the order, send an order complaint to Storefront customer care.");
							setLinkableText(builder.toString(),
								new String[] {store.email, store.phone, "Storefront customer care"},
								new RequestInstance[] {
									Requests.REDIRECT.create(RedirectHandler.Types.EMAIL, store.email, "Storefront order number: " + orderFeed.order.orderNumber),
									Requests.REDIRECT.create(RedirectHandler.Types.PHONE, store.phone),
									Requests.RUNNABLE.create(new Runnable() {
										public void run() {
											PopupDialog.show("Order Complain", "Would you like to open an order complain?", "YES", "NO", new PopupDialog.PopupDialogListener() {
                                                public void onClick() {
	                                                Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@storefront.example|" + store.paymentEmail, "Order complain for order number: " + orderFeed.order.orderNumber, null, U.snapshot());
                                                }
	                                        });
										}
									})
								});
						}
					}
				};
				container.addView(view);
			}
		}
		{
			// Bottom space
			View view = new View(context);
			container.addView(view, U.width, u);
		}
		// The finished column is added to this view last, after every panel is in place.
		addView(container);
	}
}
