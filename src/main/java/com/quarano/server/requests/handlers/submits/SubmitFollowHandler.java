package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseException;

/**
 * Follows or unfollows either a user or a category, chosen by args[2], applying the opposite of
 * the following state the client sends in args[1].
 */
public class SubmitFollowHandler extends ServerRequestHandler
{

	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		String id=requestInstance.args[0].toString();
		boolean currentlyFollowing=U.parseBoolean(requestInstance.args[1]);
		boolean isUser=U.parseBoolean(requestInstance.args[2]);
			
		ServerResult r=new ServerResult();
		
		if(isUser)
		{
			if(currentlyFollowing)
				Follow.unfollow(id);
			else
			{
				// The follow news is added before the follow itself; unfollowing creates no news.
				News.add(NewsFeed.Types.FOLLOW, id, null);
				Follow.follow(id);
			}
			
			try
			{
				// The refreshed current user and the target user are returned; a ParseException
				// while fetching them returns FAILED even though the follow change already
				// happened.
				r.putObject(Users.getCurrent().fetch());
				r.putObject(Users.get(id));
			}
			catch(ParseException pe)
			{
				return r.toXmlString(ServerResult.Types.FAILED, true);
			}
		}
		else
		{
			// Category follows return an empty success result.
			if(currentlyFollowing)
				Follow.unfollowCat(id);
			else
				Follow.followCat(id);
		}

		return r.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
