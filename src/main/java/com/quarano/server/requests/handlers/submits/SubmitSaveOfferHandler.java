/*
 * Forwards the offer id to Offers.save and answers with a plain success.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

/**
 * args: 0. offer id. The result carries no object.
 */
public class SubmitSaveOfferHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String offerId = ri.args[0].toString();
		// Nothing here catches failures from Offers.save, so success is only returned once it has
		// returned normally.
		Offers.save(offerId);
		ServerResult sr = new ServerResult();
		return sr.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
