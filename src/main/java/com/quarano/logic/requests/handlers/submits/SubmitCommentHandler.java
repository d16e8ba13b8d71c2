/*
 * Posts a comment of a given type on an object, unless the current user is banned or a private
 * message targets a user in the blocking set. On success it sends the request, clears the comment
 * input variable and shows the new comment at once as a client-built feed. It also resets the
 * footer input and drops cached screens for the object so they rebuild. The callback merges the
 * returned objects, runs a silent refresh and redraws.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.CommentFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import java.util.Set;

//submit_comment(commentType, objectId, comment)

public class SubmitCommentHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final User currentUser = Type.getCurrentUser();
		
		if (currentUser.isBanned) {
			// The CONTACT button opens an email redirect with the subject "Banned User"; CLOSE
			// does nothing.
			PopupDialog.show("Banned User", "You are banned and unable to perform an action. If you have a question contact Acme", "CONTACT", "CLOSE", new PopupDialog.PopupDialogListener() {
				
				@Override
				public void onClick() {
					Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@acme.example", "Banned User");
				}
			});
		} else {
			// valueOf throws IllegalArgumentException if args[0] does not name a Comment.Types
			// constant.
			final Comment.Types commentType = Comment.Types.valueOf(requestInstance.args[0].toString());
			final String objectId = requestInstance.args[1].toString();
			final String comment = requestInstance.args[2].toString();
			
			// Only PRIVATE comments consult set_blocking; a match on the recipient id shows the
			// notice and sends nothing.
			if (commentType == Comment.Types.PRIVATE && ((Set)Type.getVariable("set_blocking").value).contains(objectId)) {
				PopupDialog.show("Blocked User", "You were blocked for sending messages by " + Type.getUser(objectId).name, "OK");
			} else {
				ServerRequests.SUBMIT_COMMENT.handle(requestInstance);
				
				Type.getVariable("comment").clear();
				
				// The comment is added to the feed before the server replies, so it appears
				// immediately.
				U.getFeedsScreen().addFeed(new CommentFeed(Type.createClientComment(currentUser.id, objectId, commentType, comment)));
				U.getFeedsScreen().getFooter().getView(U.getContext()).reset();
				
				// PRIVATE and ITEM comments leave the cache alone; GIFT, OFFER and ORDER each
				// remove their list screen and the screen cached for this object id.
				switch (commentType) {
				case PRIVATE:
					break;
				case GIFT:
					ScreenCache.remove(Requests.GIFTS_SCREEN);
					ScreenCache.remove(Requests.GIFT_SCREEN, objectId);
					break;
				case ITEM:
					break;
				case OFFER:
					ScreenCache.remove(Requests.OFFERS_SCREEN);
					ScreenCache.remove(Requests.OFFER_SCREEN, objectId);
					break;
				case ORDER:
					ScreenCache.remove(Requests.ORDERS_SCREEN);
					ScreenCache.remove(Requests.ORDER_SCREEN, objectId);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		ServerResultParser.parseObjects(U.xml.parse(serverResult));
		Requests.SILENT_REFRESH.execute();
		U.invalidate();
	}
}
