/*
 * Deletes one offer by the id in args[0] and returns an empty success result.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class SubmitDeleteOfferHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		String offerId=requestInstance.args[0].toString();
		Offers.delete(offerId);
		
		ServerResult r=new ServerResult();

		return r.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
