/*
 * Returns the tag ids of the item whose id is in the second argument as a success XML result. It
 * adds the item's property ids only when the request carries more than two arguments.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Properties;
import com.quarano.server.parse.Tags;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class ItemFormHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance req) {
		String itemId = req.args[1].toString();
		// build item form data
		ServerResult result = new ServerResult();
		result.putObject("item_categories", Tags.selectIdsByItem(itemId));
		// Only the presence of a third argument matters here; its value is never read.
		if (req.args.length > 2)
			result.putObject("item_properties", Properties.selectIdsByItem(itemId));
		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
