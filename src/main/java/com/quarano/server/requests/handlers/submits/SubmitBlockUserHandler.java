/*
 * Toggles a block on a user for comments: the client sends the current blocked state and the
 * handler applies the opposite, then always reports success with an empty result.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Comments;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class SubmitBlockUserHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		String userId=requestInstance.args[0].toString();
		boolean isBlocked=U.parseBoolean(requestInstance.args[1]);
		
		// args[1] is the state before the tap, so true unblocks and false blocks.
		if(isBlocked)
			Comments.unblock(userId);
		else
			Comments.block(userId);
				
		ServerResult serverResult=new ServerResult();
		return serverResult.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
