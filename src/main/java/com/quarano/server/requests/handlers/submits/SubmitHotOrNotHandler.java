/*
 * Records a hot-or-not vote on an item through Items.hotOrNot and puts the returned object into
 * the reply when there is one; the reply type is SUCCESSED either way.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Items;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitHotOrNotHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		// The flag is parsed from the argument's text form.
		boolean isHot = U.parseBoolean(requestInstance.args[1]
				.toString());
		ParseObject object = Items.hotOrNot(itemId, isHot);
		ServerResult sr = new ServerResult();
		if (object != null)
			sr.putObject(object);
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}

}
