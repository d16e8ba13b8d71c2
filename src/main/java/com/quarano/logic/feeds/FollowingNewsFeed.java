/*
 * Parses a news entry about a user's activity: its type, the user, a count, a creation time and a
 * list of related users or items.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.FollowingNewsFeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FollowingNewsFeed extends Feed {

	public static enum Types { GOTIT, WANTIT, LIKE, FOLLOWING };

	public final Types type;
	public final User user;
	public final int count;
	public final Date createdAt;
	public final Type objects[];

	public FollowingNewsFeed(Element n) {
		super(n);
		type = Types.valueOf(n.getAttribute("type"));
		user = Type.getUser(n.getAttribute("userId"));
		count = U.parseInt(n.getAttribute("count"));
		// createdAt is read as milliseconds since the epoch, the unit that Date(long) expects.
		createdAt = new Date(U.parseLong(n.getAttribute("createdAt")));
		// Only the first objects element is used. It must exist, and each of its children must be
		// an Element.
		NodeList nl = n.getElementsByTagName("objects").item(0).getChildNodes();
		objects = new Type[nl.getLength()];
		for(int i = 0; i < nl.getLength(); ++i) {
			// FOLLOWING entries hold users read from userId. Every other type holds items read
			// from itemId.
			if(type == Types.FOLLOWING)
				objects[i] = Type.getUser(((Element)nl.item(i)).getAttribute("userId"));
			else
				objects[i] = Type.getItem(((Element)nl.item(i)).getAttribute("itemId"));
		}
	}

	@Override
	protected FeedView createView(Context ctx) {
		return new FollowingNewsFeedView(ctx, this);
	}
}
