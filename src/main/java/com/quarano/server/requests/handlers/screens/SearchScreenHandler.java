/*
 * Answers a paged search request by choosing, from a numeric search type, a query for users,
 * stores, items or hashtags, and turning each hit into a feed on one ServerResult. The arguments
 * are the type, the search text and, optionally, skip and limit; without them the first page is
 * built with a default size. A spinner feed carrying the same type and text plus the next offset
 * is attached whenever a page comes back full, so the client can request the following page. The
 * first page also gets a search header and nav bar footer; later pages use the two-argument
 * toXmlString form.
 */
package com.quarano.server.requests.handlers.screens;

import android.text.TextUtils;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.CellsGridFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SearchTitleFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TagFeed;
import com.quarano.server.feeds.UserFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Tags;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class SearchScreenHandler extends ServerRequestHandler
{

	@Override
	public String getServerResults(RequestInstance requestInstance)
	{			
		// args[0] is the search type (0 to 3) and args[1] the search text; both are passed back
		// unchanged in any spinner feed so the next page repeats the same search.
		int type=U.parseInt(requestInstance.args[0]);
		String searchStr=requestInstance.args[1].toString();
		int skip=0, limit=0;
		
		// Two arguments means a first page: skip is 0 and the limit depends on the type, e.g. with
		// a pageSize of 10, item search (type 2) asks for 30 rows and every other type for 60.
		if(requestInstance.args.length==2)
		{
			skip=0;
			switch(type)
			{
			case 2:
				limit=pageSize*3;
				break;
			default: 
				limit=pageSize*6;
				break;
			}
		}
		else 
		{
			// Later pages take skip and limit from args[2] and args[3], which are the values an
			// earlier spinner feed supplied.
			skip=U.parseInt(requestInstance.args[2].toString());
			limit=U.parseInt(requestInstance.args[3].toString());
		}
		
		ServerResult result=new ServerResult();
		
		switch(type)
		{
		case 0: //fast search
			// Same query as the store search below except for the boolean passed to Users.select.
			List<ParseUser> parseUsers=Users.select(searchStr, false, skip, limit);
			
			// A null or empty list adds a single "Sorry" HTML feed with the search text
			// HTML-encoded, so the message shows the query as typed.
			if(parseUsers==null || parseUsers.isEmpty())
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p><b>Sorry,</b></p><p>we didn't find any result for '" + TextUtils.htmlEncode(searchStr) + "'</p>", "FREE", Requests.NOTHING, null, null));

			if(parseUsers!=null)
				for(ParseUser pu: parseUsers)
					result.addFeed(new UserFeed(UserFeed.Types.OTHER, pu, null, false));
			
			// A page exactly as long as the limit may have more behind it, e.g. skip 0 and limit
			// 60 with 60 users returned asks next for skip 60, limit 60; a shorter page ends
			// paging.
			if(parseUsers!=null && parseUsers.size()==limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.SEARCH_SCREEN, requestInstance.args[0], requestInstance.args[1], skip+limit, limit));
			
			break;
		case 1: //fast search stores
			List<ParseUser> parseStores;

			// With no search text the store search lists wanted stores instead of matching names.
			if(U.emptyStr(searchStr))
				parseStores=Users.selectWantedStores(skip, limit);
			else
				parseStores=Users.select(searchStr, true, skip, limit);
			
			if(parseStores==null || parseStores.isEmpty())
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p><b>Sorry,</b></p><p>we didn't find any result for '" + TextUtils.htmlEncode(searchStr) + "'</p>", "FREE", Requests.NOTHING, null, null));

			if(parseStores!=null)
				for(ParseUser pu: parseStores)	
					result.addFeed(new UserFeed(UserFeed.Types.OTHER, pu, null, false));
			
			if(parseStores!=null && parseStores.size()==limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.SEARCH_SCREEN, requestInstance.args[0], requestInstance.args[1], skip+limit, limit));
			
			break;
		case 2: //search items
			List<ParseObject> selectItems;
			
			// With no search text items fall back to the most-wanted list, passing null and 5 to
			// Items.selectMostWanted.
			if(U.emptyStr(searchStr))
				selectItems=Items.selectMostWanted(null, 5, skip, limit);
			else
				selectItems=Items.selectSearch(searchStr, skip, limit);
			
			if(selectItems==null || selectItems.isEmpty())
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p><b>Sorry,</b></p><p>we didn't find any result for '" + TextUtils.htmlEncode(searchStr) + "'</p>", "FREE", Requests.NOTHING, null, null));
			
			// The grid feed is added even when the list is empty, right after the "Sorry" feed.
			result.addFeed(new CellsGridFeed(ItemCell.fromItems(selectItems, 2.2f, false), false));
			
			if(selectItems!=null && selectItems.size()==limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.SEARCH_SCREEN, requestInstance.args[0], requestInstance.args[1], skip+limit, limit));
			
			break;
		case 3: //search hashtags
			// Hashtag search adds no "Sorry" feed, so an empty page leaves the feed count at zero
			// here.
			List<ParseObject> hashtags=Tags.select(searchStr, skip, limit);		
			
			for(ParseObject hashtag: hashtags)
				result.addFeed(new TagFeed(hashtag));
			
			if(hashtags.size()==limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.SEARCH_SCREEN, requestInstance.args[0], requestInstance.args[1], skip+limit, limit));
							
			break;
		}
		
		// Only the first page carries header and footer; appended pages contain just feeds and a
		// possible spinner.
		if(skip==0)
		{
			result.setHeader(new SearchTitleFeed());
			result.setFooter(new NavBarFeed(1));
			
			// Reached only when nothing was added above, as with an empty hashtag page or a type
			// outside 0 to 3.
			if(result.getFeedsCount()==0)
			{
				result.addFeed(new ActionFeed(ActionFeed.Types.GRAY_CENTERED, "no search results", null, Requests.NOTHING, null,null));
			}
			
			return result.toXmlString(ServerResult.Types.SUCCESSED);
		}
		else
			return result.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
