/*
 * Handles a properties selection request by parsing the selection_properties layout and setting it
 * as the content view; it uses no feeds or arguments.
 */
package com.quarano.logic.requests.handlers.selections;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;

public class SelectionPropertiesHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance requestInstance)
	{
		// Load xml
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.selection_properties), null), true);
	}
}
