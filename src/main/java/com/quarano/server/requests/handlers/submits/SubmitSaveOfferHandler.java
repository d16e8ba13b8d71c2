package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

/**
 * args: 0. item id. The result carries no object.
 */
public class SubmitSaveOfferHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String itemId = ri.args[0].toString();
		Offers.save(itemId);
		ServerResult sr = new ServerResult();
		return sr.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
