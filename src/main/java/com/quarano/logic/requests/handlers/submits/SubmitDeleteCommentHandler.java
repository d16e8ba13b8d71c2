/*
 * Deletes a comment after a YES in a confirmation dialog. It updates local state first, removing
 * the id from an item's comment list and the feed row from the screen, and then sends the delete
 * request. A silent refresh runs once the server answers.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

//submit_delete_comment(commentId, commentType, feed)

public class SubmitDeleteCommentHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final String commentId = requestInstance.args[0].toString();
		final Comment.Types commentType = Comment.Types.valueOf(requestInstance.args[1].toString());
		// args[2] must be a Feed; it is the row removed from the feeds screen.
		final Feed feed = (Feed)requestInstance.args[2];
		
		PopupDialog.show("Delete Comment", "Are you sure you want to delete this comment?", "YES", "NO", new PopupDialog.PopupDialogListener() {		
			@Override
			public void onClick() {
				// Only ITEM comments are also removed from the owning item, which is found through
				// the cached comment's objectId.
				if (commentType == Comment.Types.ITEM) {
					final Comment comment = Type.getComment(commentId);
					final Item item = Type.getItem(comment.objectId);
					
					item.comments.remove(commentId);
				}
				
				U.getFeedsScreen().removeFeed(feed);
				
				ServerRequests.SUBMIT_DELETE_COMMENT.handle(requestInstance);
			}
		});
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		Requests.SILENT_REFRESH.execute();
	}
}
