/*
 * Adds a comment to an item, order, gift, offer, group or private thread, then creates news
 * entries for the users that comment concerns. The arguments are the Comment.Types name, the id of
 * the object commented on and the text. Each branch first creates the comment and stops without
 * news when that returns null, which turns the response into a bare FAILED result. Only the item
 * branch puts objects into the result; the other branches succeed with an empty result.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Gifts;
import com.quarano.server.parse.Groups;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Orders;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.types.Comment;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class SubmitCommentHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		Comment.Types type=Comment.Types.valueOf(requestInstance.args[0].toString());
		String refId=requestInstance.args[1].toString();
		String txt=requestInstance.args[2].toString();
		
		ParseObject newComment = null;
		ServerResult result=new ServerResult();
		
		switch(type)
		{
			case ITEM:
				// The item is read before the comment is added, because its sourceItem is needed
				// below to find the original owner.
				ParseObject item=Items.get(refId);
				newComment=Comments.addToItem(refId, txt);
				
				if(newComment!=null)
				{
					result.putObject(Items.get(refId));
					result.putObject(newComment);
					
					// News with a null target user is added for every new item comment.
					News.add(NewsFeed.Types.COMMENT, null, refId);					
					
					// When the item is not its own source, the user who owns the source item also
					// gets comment news.
					if(!refId.equals(item.getParseObject("sourceItem").getObjectId()))
						News.add(NewsFeed.Types.COMMENT, item.getParseObject("sourceItem").getParseUser("user").getObjectId(), refId);
					
					// Each user mentioned in the text gets a separate mention news entry for this
					// item.
					List<ParseUser> userMentionedUsers=Users.selectByMentionedInText(txt);
					
					for(ParseUser userMentionedUser :userMentionedUsers)
						News.add(NewsFeed.Types.USERNAME_MENTIONED_IN_COMMENT, userMentionedUser.getObjectId(), refId);					
				}
				break;
			case ORDER:
				newComment=Comments.addToOrder(refId, txt, false);
				if(newComment==null)
					break;
				ParseObject order=Orders.get(refId);
				
				// The other side of the order is notified: a buyer commenting alerts the seller,
				// anyone else alerts the buyer.
				String userBuyerOrSellerId=order.getParseUser("userBuyer").getObjectId().equals(Users.getCurrent().getObjectId())?
																													order.getParseUser("userSeller").getObjectId():
																													order.getParseUser("userBuyer").getObjectId();
				 
				News.add(NewsFeed.Types.ORDER_COMMENT, userBuyerOrSellerId, order.getParseObject("item").getObjectId(), refId);
				
				break;
			case GIFT:
				newComment=Comments.addToGift(refId, txt);
				if(newComment==null)
					break;
				ParseObject giftObject=Gifts.get(refId);

				// The user who started the gift always gets news.
				News.add(NewsFeed.Types.GIFT_IT_COMMENT, giftObject.getParseUser("userThatStarted").getObjectId(), giftObject.getParseObject("item").getObjectId(), refId);					
				
				List<ParseObject> giftRequests=Gifts.selectRequests(refId, false);
				
				// Every gift requester other than the commenter also gets news, so the commenter
				// does not notify themselves.
				for(ParseObject r: giftRequests)
				{
					if(!r.getParseUser("user").getObjectId().equals(Users.getCurrent().getObjectId()))
						News.add(NewsFeed.Types.GIFT_IT_COMMENT, r.getParseUser("user").getObjectId(), giftObject.getParseObject("item").getObjectId(), refId);					
				}
				
				break;
			case OFFER:
				newComment=Comments.addToOffer(refId, txt);
				if(newComment==null)
					break;
				ParseObject offerObject=Offers.get(refId);

				// A non-store commenter notifies the offer's user; a store notifies either the one
				// user the offer belongs to or, when none is set, every user who wants the item.
				if(!Users.getCurrent().getBoolean("isStore"))
					News.add(NewsFeed.Types.OFFER_COMMENT, offerObject.getParseUser("user").getObjectId(), offerObject.getParseObject("item").getObjectId(), refId);					
				else
				{
					if(offerObject.getParseUser("offerBelongsToUser")==null)
					{
						List<ParseObject> wants=Items.selectWant(offerObject.getParseObject("item").getObjectId());
						
						for(ParseObject want: wants)
							News.add(NewsFeed.Types.OFFER_COMMENT, want.getParseUser("user").getObjectId(), offerObject.getParseObject("item").getObjectId(), refId);
					}
					else
						News.add(NewsFeed.Types.OFFER_COMMENT, offerObject.getParseUser("offerBelongsToUser").getObjectId(), offerObject.getParseObject("item").getObjectId(), refId);
				}
				break;
			case GROUP:
				ParseObject groupObject=Groups.get(refId);
				// The group is loaded first and its object id is used for the comment, so a
				// missing group stops here before any comment is added.
				newComment=Comments.addToGroup(groupObject.getObjectId(), txt);
				if(newComment==null)
					break;

				// Every group member is notified in one call, selected with skip 0 and
				// Integer.MAX_VALUE as limit so the list is not paged.
				News.add(NewsFeed.Types.GROUP_MESSAGE, Users.selectGroup(refId, 0, Integer.MAX_VALUE), null, newComment.getObjectId());					
				
				break;
			case PRIVATE:
				newComment=Comments.addToMessage(refId, txt);	
				if(newComment==null)
					break;
				
				// refId is the recipient's user id here, and the sender's id is passed as the last
				// argument.
				News.add(NewsFeed.Types.PRIVATE_MESSAGE, refId, null, Users.getCurrent().getObjectId());					
		
		}

		// A null comment returns a new empty FAILED result, dropping anything placed in result.
		return newComment==null?new ServerResult().toXmlString(ServerResult.Types.FAILED):result.toXmlString(ServerResult.Types.SUCCESSED);
		
	}
}
