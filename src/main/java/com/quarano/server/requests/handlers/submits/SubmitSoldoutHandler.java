/*
 * Passes the item id and the client's current sold-out state to Items.soldOut. It returns success
 * with the resulting item attached when one comes back.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Items;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitSoldoutHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String itemId = ri.args[0].toString();
		// The cast unboxes argument 1, so a null or non-Boolean value throws here before any
		// change is made.
		boolean currentState = (Boolean) ri.args[1];
		ParseObject it = Items.soldOut(itemId, currentState);
		ServerResult sr = new ServerResult();
		// A null item still yields success, just with no object in the result.
		if(it != null)
			sr.putObject(it);
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
