/*
 * Deletes an item, recounts the current user's items and returns the updated current user so the
 * client can refresh its counters.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class SubmitDeleteItemHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		String itemId=requestInstance.args[0].toString();
		Items.delete(itemId);
		// The recount has to follow the delete so the stored count leaves out the removed item.
		Users.updateItemsCount();
		
		ServerResult serverResult=new ServerResult();
		serverResult.putObject(Users.getCurrent());
		return serverResult.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
