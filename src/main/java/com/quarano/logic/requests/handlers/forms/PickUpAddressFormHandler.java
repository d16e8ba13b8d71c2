/*
 * Shows the pickup address form by parsing its bundled XML layout into a screen and setting it as
 * the current content.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;

public class PickUpAddressFormHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_pickup_address), null), true);
	}
}
