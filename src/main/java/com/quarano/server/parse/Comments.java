/*
 * Reads and writes comment-like records through the Parse helper for items, orders, offers, gifts,
 * groups and private messages, and tracks block relations for the current user. Adding or deleting
 * a comment on an item, order, offer or gift recounts that parent's comments and stores the total
 * in its commentsCount; group and private messages keep no count. Failures are swallowed and
 * reported as null or an empty list. The two static sets are refilled by updateBlocked and
 * adjusted by block and unblock.
 */
package com.quarano.server.parse;

import com.quarano.server.types.Comment;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Comments {

	/**
	 * Object ids of users the current user has blocked.
	 */
	public static final Set<String> blockedSet = new HashSet<>();
	/**
	 * Object ids of users who have blocked the current user.
	 */
	public static final Set<String> blockingSet = new HashSet<>();

	/**
	 * Groups the comments for many items in a single query, keyed by item object id. Every item
	 * gets a list even when it has no comments. Each list is newest first because appending keeps
	 * the query order. On a ParseException the whole result is null.
	 */
	public static Map<String, List<ParseObject>> selectItemsComments(List<ParseObject> items) {
		Map<String, List<ParseObject>> results;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("comment");
			query.whereContainedIn("item", items);
			query.include("user");
			query.setLimit(Integer.MAX_VALUE);
			query.orderByDescending("createdAt");
			
			results = new HashMap<>();
			// Seeding a list per item before reading results means results.get(oid) below finds a
			// list for every item the query can return.
			for (ParseObject po : items) {
				results.put(po.getObjectId(), new ArrayList<>());
			}
			
			List<ParseObject> rawResults = Parse.find(query);
			for (ParseObject po : rawResults) {
				String oid = po.getParseObject("item").getObjectId();
				results.get(oid).add(po);
			}
		} catch (ParseException e) {
			results = null;
		}
		return results;
	}
	
	public static List<ParseObject> select(Comment.Types type, String objectId, int skip, int limit) {
		try {
			ParseQuery<ParseObject> query;
			// Each type maps to its own class, parent pointer field and user field. Any type not
			// named here uses the item comment class.
			switch (type) {
			case GIFT:
				query = ParseQuery.getQuery("GIFTitComment");
				query.whereEqualTo("belongsToGIFTit", ParseObject.createWithoutData("GIFTit", objectId));
				query.include("user");
				break;
			case GROUP:
				query = ParseQuery.getQuery("GroupMessage");
				query.whereEqualTo("Group", Groups.getEmpty(objectId));
				query.include("User");
				break;
			case OFFER:
				query = ParseQuery.getQuery("OfferComment");
				query.whereEqualTo("offer", Offers.getEmpty(objectId));
				query.include("user");
				break;
			case ORDER:
				query = ParseQuery.getQuery("PayPalComment");
				query.whereEqualTo("payPalConfirmation", ParseObject.createWithoutData("PayPalConfirmations", objectId));
				query.include("user");
				break;
			case PRIVATE:
				// A private thread is the OR of both directions between the current user and
				// objectId, so messages from both sides come back in one ordered page.
				ParseQuery<ParseObject> sent = ParseQuery.getQuery("Messages");
				sent.whereEqualTo("userSent", Users.getCurrent());
				sent.whereEqualTo("userRecieved", Users.getEmpty(objectId));
				ParseQuery<ParseObject> received = ParseQuery.getQuery("Messages");
				received.whereEqualTo("userSent", Users.getEmpty(objectId));
				received.whereEqualTo("userRecieved", Users.getCurrent());
				query = ParseQuery.or(Arrays.asList(sent, received));
				query.include("userSent");
				query.include("userRecieved");
				break;
			default:
				query = ParseQuery.getQuery("comment");
				query.whereEqualTo("item", Items.getEmpty(objectId));
				query.include("user");
			}
			// Paging runs newest first, so skip counts back from the latest row. Example: for
			// comments A, B, C, D, E created in that order, skip 0 limit 2 fetches E, D and the
			// caller receives D, E; skip 2 fetches C, B and returns B, C.
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("createdAt");
			List<ParseObject> results = Parse.find(query);
			if (results != null) {
				// Return the page oldest first
				ParseObject[] reversed = new ParseObject[results.size()];
				for (int i = 0; i < reversed.length; ++i) {
					reversed[reversed.length - 1 - i] = results.get(i);
				}
				return Arrays.asList(reversed);
			}
		} catch (ParseException e) {
		}
		// On failure, or when the result is null, the caller gets an empty list rather than null.
		return Arrays.asList(new ParseObject[0]);
	}
	
	/**
	 * Any exception, not only ParseException, makes this return null. If counting or saving the
	 * item fails after the comment was saved, the comment still exists.
	 */
	public static ParseObject addToItem(String itemId, String str) {
		try {
			ParseObject item = Items.get(itemId);
			
			ParseObject object = ParseObject.create("comment");
			object.put("user", Users.getCurrent());
			object.put("item", item);
			object.put("comment", str);
			// The comment is saved before counting, so the new row is included in commentsCount.
			Parse.save(object, true);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("comment");
			query.whereEqualTo("item", item);
			// The count is recomputed from the server instead of incremented, so the stored value
			// matches the rows present at that moment.
			item.put("commentsCount", Parse.count(query));
			Parse.save(item, false);
			
			return object;
		} catch (Exception e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromItem(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("comment", commentId);
			// Fetching before the delete loads the item pointer that the recount needs.
			object.fetch();
			ParseObject item = object.getParseObject("item");
			item.fetch();
			
			Parse.delete(object);
			
			// Counting after the delete excludes the removed comment.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("comment");
			query.whereEqualTo("item", item);
			item.put("commentsCount", Parse.count(query));
			Parse.save(item, false);
			
			// Returns the deleted comment with its fetched fields, or null on any ParseException.
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}

	public static ParseObject addToOrder(String orderId, String str, boolean isDraft) {
		try {
			ParseObject order;
			// Drafts and confirmed orders are looked up through different Orders methods. Comments
			// attach to either one through the same payPalConfirmation pointer.
			if (isDraft) {
				order = Orders.getDraft(orderId);
			} else {
				order = Orders.get(orderId);
			}
			
			ParseObject object = ParseObject.create("PayPalComment");
			object.put("user", Users.getCurrent());
			object.put("payPalConfirmation", order);
			object.put("comment", str);
			Parse.save(object, true);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("PayPalComment");
			query.whereEqualTo("payPalConfirmation", order);
			order.put("commentsCount", Parse.count(query));
			Parse.save(order, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromOrder(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("PayPalComment", commentId);
			object.fetch();
			ParseObject order = object.getParseObject("payPalConfirmation");
			order.fetch();
			
			Parse.delete(object);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("PayPalComment");
			query.whereEqualTo("payPalConfirmation", order);
			order.put("commentsCount", Parse.count(query));
			Parse.save(order, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}

	public static ParseObject addToOffer(String offerId, String str) {
		try {
			// Offer comments follow the same save, recount and store pattern as item comments.
			ParseObject offer = Offers.get(offerId);
			
			ParseObject object = ParseObject.create("OfferComment");
			object.put("user", Users.getCurrent());
			object.put("offer", offer);
			object.put("comment", str);
			Parse.save(object, true);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("OfferComment");
			query.whereEqualTo("offer", offer);
			offer.put("commentsCount", Parse.count(query));
			Parse.save(offer, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromOffer(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("OfferComment", commentId);
			object.fetch();
			ParseObject offer = object.getParseObject("offer");
			offer.fetch();
			
			Parse.delete(object);

			ParseQuery<ParseObject> query = ParseQuery.getQuery("OfferComment");
			query.whereEqualTo("offer", offer);
			offer.put("commentsCount", Parse.count(query));
			Parse.save(offer, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static ParseObject addToGift(String giftId, String str) {
		try {
			// Gift comments point to their parent through belongsToGIFTit.
			ParseObject gift = Gifts.get(giftId);
			
			ParseObject object = ParseObject.create("GIFTitComment");
			object.put("user", Users.getCurrent());
			object.put("belongsToGIFTit", gift);
			object.put("comment", str);
			Parse.save(object, true);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTitComment");
			query.whereEqualTo("belongsToGIFTit", gift);
			gift.put("commentsCount", Parse.count(query));
			Parse.save(gift, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromGift(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("GIFTitComment", commentId);
			object.fetch();
			ParseObject gift = object.getParseObject("belongsToGIFTit");
			gift.fetch();
			
			Parse.delete(object);
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTitComment");
			query.whereEqualTo("belongsToGIFTit", gift);
			gift.put("commentsCount", Parse.count(query));
			Parse.save(gift, false);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static ParseObject addToGroup(String groupId, String str) {
		try {
			// Group messages use the capitalised User, Group and Message fields and keep no parent
			// counter, unlike the other comment kinds.
			ParseObject object = ParseObject.create("GroupMessage");
			object.put("User", Users.getCurrent());
			object.put("Group", Groups.getEmpty(groupId));
			object.put("Message", str);
			Parse.save(object, true);
			
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromGroup(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("GroupMessage", commentId);
			object.fetch();
			
			Parse.delete(object);
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static ParseObject addToMessage(String userId, String str) {
		try {
			// The sender is stored as userSent and the recipient as userRecieved, the same fields
			// that select queries for the PRIVATE type.
			ParseObject object = ParseObject.create("Messages");
			object.put("userSent", Users.getCurrent());
			object.put("userRecieved", Users.getEmpty(userId));
			object.put("message", str);
			Parse.save(object, true);
			
			return object;
		} catch (Exception e) {
		}
		
		return null;
	}
	public static ParseObject deleteFromPrivate(String commentId) {
		try {
			ParseObject object = ParseObject.createWithoutData("Messages", commentId);
			object.fetch();
			// The message is fetched in full before deletion. An item pointer is fetched too, but
			// only when the message has one.
			ParseObject item = object.getParseObject("item");
			if (item != null) {
				item.fetch();
			}
			
			Parse.delete(object);
			return object;
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static ParseObject block(String userid) {
		try {
			// The block row is saved first, and the id is added to blockedSet only after that save
			// succeeds.
			ParseObject object = ParseObject.create("BlockedUsers");
			object.put("userDid", Users.getCurrent());
			object.put("userIsBlocked", Users.getEmpty(userid));
			object.put("type", 1);
			Parse.save(object, true);
			blockedSet.add(userid);
			
			return object;
		} catch (Exception e) {
		}
		
		return null;
	}
	public static ParseObject unblock(String userid) {
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("BlockedUsers");
			query.whereEqualTo("userDid", Users.getCurrent());
			query.whereEqualTo("userIsBlocked", Users.getEmpty(userid));
			List<ParseObject> f = Parse.find(query);
			// Only the first matching row is deleted. blockedSet drops the id whether or not a row
			// was found, and the method returns null when none was found.
			if (f != null && f.size() > 0) {
				Parse.delete(f.get(0));
				blockedSet.remove(userid);
				return f.get(0);
			}
			
			blockedSet.remove(userid);
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static void updateBlocked() {
		// Both sets are cleared up front, so a failed query leaves its set empty rather than
		// stale.
		blockedSet.clear();
		blockingSet.clear();
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("BlockedUsers");
		query.whereEqualTo("userDid", Users.getCurrent());
		try {
			List<ParseObject> results = Parse.find(query);
			for (ParseObject obj : results) {
				blockedSet.add(obj.getParseUser("userIsBlocked").getObjectId());
			}
		} catch (ParseException e) {
		}
		
		// This second query reads the reverse relation: rows where another user blocked the
		// current user fill blockingSet. Each of the two queries succeeds or fails independently.
		query = ParseQuery.getQuery("BlockedUsers");
		query.whereEqualTo("userIsBlocked", Users.getCurrent());
		try {
			List<ParseObject> results = Parse.find(query);
			for (ParseObject obj : results) {
				blockingSet.add(obj.getParseUser("userDid").getObjectId());
			}
		} catch (ParseException e) {
		}
	}
}
