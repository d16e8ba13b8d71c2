/*
 * Shows the item delivery options form parsed from its bundled XML resource and changes no other
 * state.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;

public class ItemDeliveryOptionsFormHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_item_delivery_options), null), true);
	}
}
