/*
 * Deletes one comment by id, picking the delete call from the comment type name in args[1], and
 * always reports success with an empty result.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Comments;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.types.Comment;

public class SubmitDeleteCommentHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		String commentId=requestInstance.args[0].toString();
		// An unknown type name throws from valueOf before anything is deleted.
		Comment.Types type=Comment.Types.valueOf(requestInstance.args[1].toString());
		
		switch(type)
		{
			case ITEM:
				Comments.deleteFromItem(commentId);
				break;
			case ORDER:
				Comments.deleteFromOrder(commentId);
				break;
			case GIFT:
				Comments.deleteFromGift(commentId);
				break;
			case OFFER:
				Comments.deleteFromOffer(commentId);
				break;
			case GROUP:
				Comments.deleteFromGroup(commentId);
				break;
			// PRIVATE shares its branch with default, so any type without its own case is handled
			// as a private message.
			case PRIVATE:
			default:
				Comments.deleteFromPrivate(commentId);
				break;
		}
		
		ServerResult serverResult=new ServerResult();
		return serverResult.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
