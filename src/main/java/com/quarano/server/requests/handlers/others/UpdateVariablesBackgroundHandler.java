/*
 * Refreshes properties and future offers, then returns the current user followed by every property
 * object as success XML. A failure anywhere restarts the cycle after 250 ms, so the call returns
 * only once one pass completes without an exception.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Properties;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class UpdateVariablesBackgroundHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		while (true)
			try {
				ServerResult result = new ServerResult();
				Properties.update();
				Offers.updateFutureOffers();
				result.putObject(Users.getCurrent());
				// Properties.list is read after Properties.update, so the refreshed entries are
				// sent.
				for (ParseObject parseObj : Properties.list)
					result.putObject(parseObj);
				return result.toXmlString(ServerResult.Types.SUCCESSED);
			} catch (Exception e) {
				U.sleep(250);
			}
	}
}
