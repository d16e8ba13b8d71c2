/*
 * Lists the users tied to one item, those who liked, wanted or got it, or the participants of a
 * gift, as paged user feeds. The arguments are the item id, the Types name and, optionally, skip
 * and limit; a first page defaults to three page sizes. Users are fetched only while a current
 * user exists, and a full page adds a spinner feed that repeats the item id and type with the next
 * offset. The first page adds a title header chosen by type, the item object for the three item
 * lists, and a nav bar footer.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.feeds.UserFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseUser;

import java.util.List;

public class UsersScreenHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		// The item id may be null; the type must be an exact Types name, or valueOf throws.
		String itemId=requestInstance.args[0]==null?null:requestInstance.args[0].toString();
		Types type=Types.valueOf(requestInstance.args[1].toString());
		int skip=0, limit=0;
		
		if(requestInstance.args.length==2)
		{
			skip=0;
			// A first page asks for three page sizes, e.g. 30 users when pageSize is 10.
			limit=pageSize*3;
		}
		else
		{
			skip=U.parseInt(requestInstance.args[2]);
			limit=U.parseInt(requestInstance.args[3]);
		}
		
		ServerResult result=new ServerResult();
		
		// Without a current user no query runs and the result carries no user feeds, though the
		// first page still gets its header and footer.
		if(Users.getCurrent()!=null)
		{
			List<ParseUser> users;
			
			switch(type)
			{
				case LIKERS:
					users=Users.selectLikers(itemId, skip, limit);
					
					// Entries that are null or have no object id are skipped, so the number of
					// feeds can be lower than users.size().
					for(ParseUser user: users)
						if(user!=null && user.getObjectId()!=null)
							result.addFeed(new UserFeed(UserFeed.Types.OTHER, user));
					
					break;
				case WANTERS:
					users=Users.selectWant(itemId, skip, limit);
	
					for(ParseUser user: users)
						if(user!=null && user.getObjectId()!=null)
							result.addFeed(new UserFeed(UserFeed.Types.OTHER, user));
					
					break;
				case GOTTERS:
					users=Users.selectGotit(itemId, skip, limit);
					
					for(ParseUser user: users)
						if(user!=null && user.getObjectId()!=null)
							result.addFeed(new UserFeed(UserFeed.Types.OTHER, user));
					
					break;
				default:
					// The gift participant list is fetched without skip or limit, and each feed
					// carries the item id and the user's isSelected flag.
					users=Users.selectGiftParticipant(itemId);
					
					for(ParseUser user: users)
						if(user!=null && user.getObjectId()!=null)
							result.addFeed(new UserFeed(UserFeed.Types.GIFT_PARTICIPANT, user, itemId, user.getBoolean("isSelected")));
			
					break;
			}
					
			// The spinner test uses the raw list size, including any skipped entries, e.g. limit
			// 30 with 30 rows returned asks next for skip 30.
			if(users.size()==limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.USERS_SCREEN, itemId, type, skip+limit, limit));
		}
		
		if(skip==0)
		{
			switch(type)
			{
				case LIKERS:
				case WANTERS:
				case GOTTERS:
					// The title text is derived from the type, e.g. WANTERS shows "WANTit", with a
					// back button and a refresh button.
					result.setHeader(new TitleFeed(type==Types.LIKERS?"LIKERS":type==Types.WANTERS?"WANTit":"GOTit", true, new TitleFeed.Button("action_icon_red_back", Requests.BACK), new TitleFeed.Button[]{new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)}));					
					result.putObject(Items.get(itemId));
					result.setFooter(new NavBarFeed(0));
					break;
				default:
					// Gift participants get a back button only and a different nav bar index than
					// the item lists.
					result.setHeader(new TitleFeed("GIFT PARTICIPANTS", true, new TitleFeed.Button("action_icon_red_back", Requests.BACK), null));
					result.setFooter(new NavBarFeed(4));
					break;
			}
			
			return result.toXmlString(ServerResult.Types.SUCCESSED);
		}
		else
			return result.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
	
	/**
	 * Enum names are what clients send in args[1] and what spinner feeds send back.
	 */
	public enum Types
	{
		LIKERS, WANTERS, GOTTERS, GIFT_PARTICIPANTS
	}
}
