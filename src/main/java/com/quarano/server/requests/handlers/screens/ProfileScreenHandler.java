/*
 * Renders a profile for the user named in args[0], or for the current user when that argument is
 * empty. The first request, with five arguments, adds the profile header and footer through
 * generateTop and uses three times the page size. Paging requests append skip and limit as args[5]
 * and args[6]. The target user is looked up by object id, then by username, then by name, and the
 * result is FAILED if all three fail. Store profiles list the store's items in the requested
 * order, and other profiles list shared or wanted items, shown as grid cells or full item feeds.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.CellsGridFeed;
import com.quarano.server.feeds.ItemFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.ProfileFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;
import java.util.Map;

public class ProfileScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		ServerResult result = new ServerResult();
		
		String userId;
		if(U.emptyStr(requestInstance.args[0]))
			userId = Users.getCurrent().getObjectId();
		else
			userId = requestInstance.args[0].toString();
		
		// args[1] is the sort order used for store items and passed to ProfileFeed. args[3]
		// chooses shared items when 0 and wanted items otherwise, and args[4] chooses grid when 0
		// and list otherwise.
		int order = U.parseInt(requestInstance.args[1]);
		int gotOrWant = U.parseInt(requestInstance.args[3]);
		int gridList = U.parseInt(requestInstance.args[4]);

		int skip, limit;
		if (requestInstance.args.length == 5) {
			skip = 0;
			// The first page fetches three default pages at once. Later pages use the limit that
			// the spinner carried.
			limit = pageSize * 3;
			generateTop(requestInstance, result, order);
		}
		else {
			skip = U.parseInt(requestInstance.args[5]);
			limit = U.parseInt(requestInstance.args[6]);
		}
		
		ParseUser pu;
		// The current user is recognised by comparing object ids, including when args[0] held the
		// user's own id.
		boolean isMe = userId.equals(Users.getCurrent().getObjectId()); 
		if(isMe) {
			pu = Users.getCurrent();
			// A non-store user sees only grid items on their own profile
			if(!pu.getBoolean("isStore")){
				gridList = 0;
			}
		}
		else {
			// Each lookup runs only when the previous one returned null, so args[0] may hold an
			// object id, a username or a name.
			pu = Users.get(userId);
			if(pu == null) {
				pu = Users.getByUsername(userId);
				if(pu == null) {
					pu = Users.getByName(userId);
					if(pu == null)
						return result.toXmlString(ServerResult.Types.FAILED);
				}
			}
		}
		
		if(pu.getBoolean("isStore")) {
			List<ParseObject> items = Items.selectByUser(pu.getObjectId(), order, skip, limit);
			if(items != null && items.size() > 0) {
				// Store grids pass 2.2f to ItemCell.fromItems and false to the grid feed.
				// Non-store grids pass 3.1f and true.
				if(gridList == 0)
					result.addFeed(new CellsGridFeed(ItemCell.fromItems(items, 2.2f, false), false));
				else{
					// In list mode, the comments for the whole page are fetched in one call and
					// keyed by item object id. Offers are attached to the items before each
					// ItemFeed is built.
					Map<String,List<ParseObject> > comments = Comments.selectItemsComments(items);

			        Offers.addOffersToItems(items);
			        
					for (ParseObject it: items)
						result.addFeed(new ItemFeed(it, comments.get(it.getObjectId()), false));
				}
				
				// The spinner copies the original five arguments unchanged, so the next page
				// repeats the same user, order and view modes at offset skip plus limit.
				if (items.size() == limit)
					result.setSpinnerFeed(new SpinnerFeed(Requests.PROFILE_SCREEN, 
							requestInstance.args[0], requestInstance.args[1], 
							requestInstance.args[2], requestInstance.args[3], 
							requestInstance.args[4], skip + limit, limit));

			}
			else if(isMe) {
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Item you share will show here</p><p>Use the camera to share items you GOT</p>", "FREE", Requests.NOTHING, null, null));
			}
				
		}
		else {
			if(gotOrWant == 0) {
				// Shared items of a non-store user are always queried with order 0, whatever
				// args[1] holds.
				List<ParseObject> items = Items.selectByUser(pu.getObjectId(), 0, skip, limit);
				if(items != null && items.size() > 0) {
					if(gridList == 0)
						result.addFeed(new CellsGridFeed(ItemCell.fromItems(items, 3.1f, false), true));
					else {
						Map<String,List<ParseObject> > comments = Comments.selectItemsComments(items);

				        Offers.addOffersToItems(items);
				        
						for (ParseObject it: items)
							result.addFeed(new ItemFeed(it, comments.get(it.getObjectId()), false));
					}
					
					if (items.size() == limit)
						result.setSpinnerFeed(new SpinnerFeed(Requests.PROFILE_SCREEN, 
								requestInstance.args[0], requestInstance.args[1], 
								requestInstance.args[2], requestInstance.args[3], 
								requestInstance.args[4], skip + limit, limit));

				}
				else if(isMe) {
					result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Item you share will show here</p><p>Use the camera to share items you GOT</p>", "FREE", Requests.NOTHING, null, null));
				}
			}
			else {
				// Wanted items come from Items.selectWant, which takes no sort order.
				List<ParseObject> items = Items.selectWant(pu.getObjectId(), skip, limit);
				if(items != null && items.size() > 0) {					
					if(gridList == 0)
						result.addFeed(new CellsGridFeed(ItemCell.fromItems(items, 3.1f, false), true));
					else{
						Map<String,List<ParseObject> > comments = Comments.selectItemsComments(items);
						
				        Offers.addOffersToItems(items);
				        
						for (ParseObject it: items)
							result.addFeed(new ItemFeed(it, comments.get(it.getObjectId()), false));
					}
					
					if (items.size() == limit)
						result.setSpinnerFeed(new SpinnerFeed(Requests.PROFILE_SCREEN, 
								requestInstance.args[0], requestInstance.args[1], 
								requestInstance.args[2], requestInstance.args[3], 
								requestInstance.args[4], skip + limit, limit));

				}
				else if(isMe) {
					result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Item you share will show here</p><p>Use the camera to share items you GOT</p>", "FREE", Requests.NOTHING, null, null));
				}
			}
		}
		
		// Passing skip > 0 picks the same paging form that the other handlers choose with a
		// conditional.
		return result.toXmlString(ServerResult.Types.SUCCESSED, skip > 0);
	}
	
	/**
	 * Resolves the same user with the same fallback chain as the main method. The viewer's own
	 * profile gets a ProfileFeed with the requested order and navigation bar 4. Any other profile
	 * gets order 0 and navigation bar -1. If no user is found, nothing is added.
	 */
	private void generateTop(RequestInstance requestInstance, ServerResult result, int order) {
		String userId;
		
		if(U.emptyStr(requestInstance.args[0]))
			userId = Users.getCurrent().getObjectId();
		else
			userId = requestInstance.args[0].toString();
		
		ParseUser pu;
		if(userId.equals(Users.getCurrent().getObjectId())){
			pu = Users.getCurrent();
			result.addFeed(new ProfileFeed(pu, order, false));
			result.setFooter(new NavBarFeed(4));
		}
		else{
			pu = Users.get(userId);
			if(pu == null) {
				pu = Users.getByUsername(userId);
				if(pu == null) {
					pu = Users.getByName(userId);
					if(pu == null)
						return;
				}
			}

			result.addFeed(new ProfileFeed(pu, 0, false));
			result.setFooter(new NavBarFeed(-1));
		}
	}
}
