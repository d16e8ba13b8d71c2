/*
 * Toggles an item's sale price. An item with a salePrice above 0 is offered for removal, which
 * sends 0. Otherwise the user enters a decimal price, which is parsed, stored on the item and sent
 * in args[1]. In both paths the local item changes before the server answers. callback refreshes
 * whatever the result.
 */
package com.quarano.logic.requests.handlers.submits;

import android.text.InputType;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

public class SubmitSaleHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final Item item = Type.getItem(requestInstance.args[0].toString());
		// A salePrice of 0 or below counts as not on sale and leads to the price prompt.
		if (item.salePrice > 0) {
			PopupDialog.show("SALEit",
					"Are you sure you want to remove this item from SALEit?",
					"REMOVE", "CANCEL", new PopupDialog.PopupDialogListener() {
						@Override
						public void onClick() {
							requestInstance.args[1] = 0;
							item.salePrice = 0;
							ServerRequests.SUBMIT_SALE.handle(requestInstance);
						}
					});
		} else {
			PopupDialog.show("SALEit Price",
					"Please enter the SALEit price", "SALEit", "CANCEL", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new PopupDialog.InputPopupDialogListener() {
						@Override
						public void onClick(String input) {
							// Null input sends nothing; any other input is parsed and sent as the
							// value stored on the item.
							if(input != null) {
								item.salePrice = U.parseFloat(input);
								requestInstance.args[1] = item.salePrice;
								ServerRequests.SUBMIT_SALE.handle(requestInstance);
							}
						}
					});
		}
	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		U.hideKeyboard();
		Requests.REFRESH.execute();
	}
}
