/*
 * Changes an order's status, collecting extra input for some statuses before sending. args[0] is
 * the order id and args[1] the status name. args[2] and args[3] carry the reject reason, the
 * delivery-time index or the tracking number. In the dialog branches, order.status is set only
 * when the user completes the dialog, so backing out leaves the local order as it was. callback
 * drops the cached orders screen, then opens the review form for CONFIRMED and refreshes for every
 * other status.
 */
package com.quarano.logic.requests.handlers.submits;

import android.text.InputType;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import java.util.Date;

public class SubmitOrderStatusHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final Order order = Type.getOrder(requestInstance.args[0].toString());
		// valueOf throws IllegalArgumentException when args[1] is not the exact name of a
		// constant.
		final Order.Statuses status = Order.Statuses.valueOf(requestInstance.args[1]
				.toString());
		switch (status) {
		case REJECTED: {
			PopupDialog.show("Reject",
					"Please enter the reason for rejecting", "OK", "CANCEL",
					InputType.TYPE_CLASS_TEXT, new PopupDialog.InputPopupDialogListener() {
						@Override
						public void onClick(final String input) {
							// A reason is required: with empty input nothing is changed locally
							// and no request is sent.
							if (!U.emptyStr(input)) {
								order.status = status;
								order.reject = input;
								requestInstance.args[2] = input;
								LoadingDialog.show("Changing status...");
								ServerRequests.SUBMIT_ORDER_STATUS
										.handle(requestInstance);
							}
						}
					});
			break;
		}
		case DELIVERED: {
			PopupDialog.show("Delivery estimation of time", new String[] {
					"Between a day to a week", "Between 1 - 2 weeks",
					"Between 2 - 4 weeks", "Cancel" },
					new PopupDialog.OptionsPopupDialogListener() {
						@Override
						public void onClick(int option) {
							// Options 0 to 2 map by index onto Order.DeliveryTimes and are sent as
							// a string in args[2]; option 3 is Cancel and does nothing. For
							// example, "Between 1 - 2 weeks" is option 1, sent as "1" and stored
							// as DeliveryTimes.values()[1].
							if (option < 3) {
								requestInstance.args[2] = "" + option;
								order.status = status;
								order.deliveryTime = Order.DeliveryTimes.values()[option];
								order.deliveryTimeCreatedAt = new Date(
										System.currentTimeMillis());
								// The tracking number is optional: empty input still sends the
								// request and leaves args[3] as it was.
								PopupDialog.show(
										"Tracking Number",
										"Please enter the delivery tracking number if you have one",
										"OK", "SKIP", InputType.TYPE_CLASS_TEXT,
										new PopupDialog.InputPopupDialogListener() {
											@Override
											public void onClick(
													final String input) {
												if (!U
														.emptyStr(input)) {
													requestInstance.args[3] = input;
													order.trackingNumber = input;
												}
												LoadingDialog
														.show("Changing status...");
												order.status = status;
												ServerRequests.SUBMIT_ORDER_STATUS
														.handle(requestInstance);
											}
										});
							}
						}
					});
			break;
		}
		case CONFIRMED: {
			PopupDialog.show("Delivery Confirmed",
					"Please confirm you got the item", "OK", "Cancel",
					new PopupDialog.PopupDialogListener() {
						@Override
						public void onClick() {
							LoadingDialog.show("Changing status...");
							order.status = status;
							ServerRequests.SUBMIT_ORDER_STATUS
									.handle(requestInstance);
						}
					});
			break;
		}
		// Any other status is applied locally and sent at once, with no dialog.
		default: {
			order.status = status;
			LoadingDialog.show("Changing status...");
			ServerRequests.SUBMIT_ORDER_STATUS.handle(requestInstance);
			break;
		}
		}
	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		ScreenCache.remove(Requests.ORDERS_SCREEN);
		// The branch is chosen by parsing args[1] again, so it follows the status that was
		// requested, not what the order now holds.
		if (Order.Statuses.valueOf(requestInstance.args[1].toString()) == Order.Statuses.CONFIRMED) {
			// go to the review form
			Order o = Type
					.getOrder(requestInstance.args[0].toString());
			Requests.REVIEW_FORM.execute(o.id);
		} else {
			Requests.REFRESH.execute();
		}
	}
}
