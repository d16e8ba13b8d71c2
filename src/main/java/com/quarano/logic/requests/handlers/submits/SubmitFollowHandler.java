/*
 * Flips the follow state of a user or a tag locally first, then sends the request and redraws. For
 * a user it also updates the following-id set and drops the cached follow screen and both profile
 * screens (the current user's and the target's) so they rebuild. The callback merges returned
 * objects only on success; a failed result leaves the local change in place.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Tag;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import java.util.Set;

import org.w3c.dom.Document;

public class SubmitFollowHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final String objectId = requestInstance.args[0].toString();
		// args[1] is the state before the click and must be a Boolean, since a null or another
		// type throws here. args[2] is read more loosely through U.parseBoolean.
		final boolean followed = (Boolean)requestInstance.args[1]; 
		final boolean isUser = U.parseBoolean(requestInstance.args[2]);
		
		if (isUser) {
			final User user = Type.getUser(objectId);
			final Set<String> followingSet = (Set)Type.getVariable("set_following").value;
			
			// true means the user was followed, so the id leaves set_following; false adds it.
			if (followed) {
				user.followed = false;
				followingSet.remove(user.id);
			} else { 
				user.followed = true;
				followingSet.add(user.id);
			}
			
			Type.getUser(objectId).followed = !followed;
			
			ScreenCache.remove(Requests.FOLLOW_SCREEN);
			
			ScreenCache.remove(Requests.PROFILE_SCREEN, Type.getCurrentUser().id);
			ScreenCache.remove(Requests.PROFILE_SCREEN, objectId);
			
		} else {
			final Tag tag = Type.getTag(objectId);
			
			// Tags only flip their own flag; no set or screen cache is touched.
			tag.followed = followed ? false : true;
		}
		
		ServerRequests.SUBMIT_FOLLOW.handle(requestInstance);
		
		U.invalidate();
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		final Document xml = U.xml.parse(serverResult);
		final ServerResultParser.Types resultType = ServerResultParser.getResultType(xml);
		
		if (resultType == ServerResultParser.Types.SUCCESSED) {
			ServerResultParser.parseObjects(xml);
			
			U.invalidate();
		} 
	}
}
