/*
 * Creates, reads and updates News notification records, and pushes a notice when records are
 * created. The add paths build a record for one receiver and link it to an item and, by type, to
 * an offer, GIFTit, payment record or group message. They save it and push the sender's name
 * followed by the type's text from messages. The sentNews set is shared by every add path and
 * holds one key per type, receiver, item and offer, so most notifications are stored only once
 * while the class is loaded. The select, count and clear methods query records addressed to the
 * current user, while selectFollowing builds a feed of recent activity by followed users.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.quarano.server.feeds.NewsFeed.Types;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class News {

    /**
     * Holds the keys of notifications already handled. Nothing here removes a key, so once added
     * it blocks that same notification for as long as the class is loaded.
     */
    private static final Set<String> sentNews = new HashSet<String>();

    /**
     * The text placed after the sender's name in each push; for example, a LIKE push reads the
     * sender's name, a space, then Liked your photo.
     */
    public static final Map<Types, String> messages = new EnumMap<Types, String>(Types.class);
    static {
        messages.put(Types.NONE, "Welcome to GOTit\nHere you will find news from people\nand stores that you follow");
        messages.put(Types.LIKE, "Liked your photo");
        messages.put(Types.FOLLOW, "Started following you");
        messages.put(Types.COMMENT, "Commented on your photo");
        messages.put(Types.OFFER, "Made you an offer");
        messages.put(Types.WANT_IT, "Wants your item");
        messages.put(Types.GOT_IT, "Got your item");
        messages.put(Types.GIFT_IT, "Gifted you with an item");
        messages.put(Types.QUANTITY, "Your GIT for the item reached its minimum quantity");
        messages.put(Types.COMMIT_TO_BUY, "Has commited to buy your item");
        messages.put(Types.STORE_GIT, "Openned GETitTOGETHER for your item");
        messages.put(Types.FACEBOOK, "Your Facebook friend has joined GOTit");
        messages.put(Types.GROUP_MESSAGE, "You have a new group message");
        messages.put(Types.SALE_IT, "An item you want is on sale");
        messages.put(Types.ITEM_KING, "You are this item king");
        messages.put(Types.OFFER_COMMENT, "Commented on your offer");
        messages.put(Types.USERNAME_MENTIONED_IN_COMMENT, "Mentioned you in a comment");
        messages.put(Types.SHARED_ITEM_AT_STORE_LOCATION, "Shared an item with your location");
        messages.put(Types.GIFT_IT_REQUEST, "Sent you a GIFTit Request");
        messages.put(Types.GIFT_IT_CONFIRMATION, "Confirmed your GIFTit request");
        messages.put(Types.GIFT_IT_COMMENT, "Commented on a GIFTit Request");
        messages.put(Types.GIFT_IT_REJECT, "Rejected your GIFTit request");
        messages.put(Types.ORDER_PAID, "GOTit with PayPal");
        messages.put(Types.ORDER_ACCEPTED, "Confirmed your order");
        messages.put(Types.ORDER_REJECTED, "Rejected your order");
        messages.put(Types.ORDER_COMMENT, "Commented on your order");
        messages.put(Types.ORDER_DELIVERED, "Shipped your order");
        messages.put(Types.ORDER_CONFIRMED, "Confirmed delivery");
        messages.put(Types.LEFT_FEEDBACK, "Left you a feedback");
        messages.put(Types.NEW_ORDER_CREATED, "View your new order");
        messages.put(Types.PAYPAL_PAYMENT_FAILED, "Payment failed");
        messages.put(Types.OPEN_EXPLORE, "Explore GOTit");
        messages.put(Types.OPEN_EXPLORE_DEALS, "Check out our special deals!");
        messages.put(Types.OPEN_ITEM, "Item of the day!");
        messages.put(Types.OPEN_USER, "Store of the day!");
        messages.put(Types.OPEN_CATEGORY, "Category of the day!");
        messages.put(Types.PRIVATE_MESSAGE, "Sent you a private message");
        messages.put(Types.AUTO_OFFER, "Your price offer was accepted");
    }

    public static ParseObject add(Types type, String userGetId, String itemId) {
        // Passes a null offerId, so no offer, GIFTit, payment or group message link is set, and
        // the dedupe key ends in |null.
        return add(type, userGetId, itemId, null);
    }

    /**
     * Builds every record before saving any. Skipped users return null from addWithoutSave and get
     * no record. The built records are saved in one batch, then one push is sent to the users
     * that got a record.
     */
    public static void add(Types type, List<ParseUser> users, String itemId, String offerId) {
        // pos and receivers grow together, so each built record's user sits at the same index in
        // receivers, and only those users get the push.
        List<ParseObject> pos = new ArrayList<ParseObject>();
        List<ParseUser> receivers = new ArrayList<ParseUser>();
        for(ParseUser user : users){
            ParseObject po = News.addWithoutSave(type, user.getObjectId(), itemId, offerId);
            if (po != null) {
                pos.add(po);
                receivers.add(user);
            }
        }

        try {
            // If saveAll throws, the push is skipped, but the keys addWithoutSave already put into
            // sentNews stay, so the same notification will not be built again for those users.
            Parse.saveAll(pos, true);
            Parse.push(type, receivers,
                    Users.getCurrent().getString("name") + " " + messages.get(type));
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
        }
    }

    public static ParseObject add(Types type, String userGetId, String itemId, String offerId) {
        //avoid sending the same kind of notifications to the same user
        String newsKey = type.name() + "|" + userGetId + "|" + itemId + "|" + offerId;
        // Worked key: type LIKE, receiver u1, item i1 and no offer give LIKE|u1|i1|null; a second
        // identical call stops here and returns null.
        if(sentNews.contains(newsKey))
            return null;
        // The comment and message types listed here are never recorded, so each new comment
        // produces news. Every other type is recorded before the self check and the save, so its
        // key is blocked even if this call then returns null.
        switch (type) {
            case OFFER_COMMENT:
            case GIFT_IT_COMMENT:
            case COMMENT:
            case USERNAME_MENTIONED_IN_COMMENT:
            case ORDER_COMMENT:
            case PRIVATE_MESSAGE:
            break;
            default:
                sentNews.add(newsKey);
                break;
        }
        //do not add messages to yourself
        if (Users.getCurrent().getObjectId().equals(userGetId)) {
            return null;
        }

        try {
            ParseObject po = ParseObject.create("News");
            po.put("Type", type.ordinal());
            po.put("HasSeen", false);

            ParseObject item = itemId == null ? null : Items.get(itemId);
            // The receiver is userGetId when given, else the item's user field, else null;
            // Items.get is only called when an itemId is passed.
            ParseUser userGet = userGetId != null ? Users.getEmpty(userGetId) : item != null ? item.getParseUser("user") : null;

            po.put("UserDidID", Users.getCurrent());
            //nothing to send without a receiver
            if (userGet == null) {
                return null;
            }
            po.put("UserGetID", userGet);

            if (item != null) {
                po.put("ItemID", item);
            }
            
            //do not add messages to yourself
            if (userGet != null && Users.getCurrent().getObjectId().equals(userGet.getObjectId())) {
                // This second check covers a receiver taken from the item's owner when userGetId
                // was null, which the earlier check could not see.
                return null;
            }

            // The same offerId string is read as the id of a different class depending on type: an
            // Offer, a GIFTit, or a PayPalConfirmations record. Any other type stores no link for
            // it.
            if (offerId != null) {
                switch (type) {
                    case OFFER_COMMENT :
                    case OFFER :
                    case AUTO_OFFER:
                        po.put("OfferID", Offers.getEmpty(offerId));
                        break;
                    case GIFT_IT_COMMENT:
                    case GIFT_IT:
                    case GIFT_IT_CONFIRMATION:
                    case GIFT_IT_REJECT:
                    case GIFT_IT_REQUEST:
                        po.put("GIFTitID", ParseObject.createWithoutData("GIFTit", offerId));
                    break;
                    case ORDER_COMMENT:
                    case ORDER_ACCEPTED:
                    case ORDER_CONFIRMED:
                    case ORDER_DELIVERED:
                    case ORDER_PAID:
                    case ORDER_REJECTED:
                    case PAYPAL_PAYMENT_FAILED:
                        po.put("payPalConfirmation", ParseObject.createWithoutData("PayPalConfirmations", offerId));
                        break;
                }
            }

            // The record is saved before the push, so a failed save jumps to the catch and no push
            // goes out.
            Parse.save(po, true);

            // The push goes only to this one receiver, addressed by object id.
            Parse.push(type, userGet.getObjectId(),
                    Users.getCurrent().getString("name") + " " + messages.get(type));
            
            return po;
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            return null;
        }
    }
    
     /**
      * Builds the same record as the single add but neither saves nor pushes it, leaving both to
      * the batch add. It differs in three ways: PRIVATE_MESSAGE keys are recorded in sentNews,
      * UserGetID is set even when no receiver resolves, and offerId also links LEFT_FEEDBACK and
      * GROUP_MESSAGE but not PAYPAL_PAYMENT_FAILED.
      */
     private static ParseObject addWithoutSave(Types type, String userGetId, String itemId, String offerId) {
        //avoid sending the same kind of notifications to the same user
        String newsKey = type.name() + "|" + userGetId + "|" + itemId + "|" + offerId;
        if(sentNews.contains(newsKey))
            return null;
        switch (type) {
            case OFFER_COMMENT:
            case GIFT_IT_COMMENT:
            case COMMENT:
            case USERNAME_MENTIONED_IN_COMMENT:
            case ORDER_COMMENT:
            break;
            default:
                sentNews.add(newsKey);
                break;
        }
        //do not add messages to yourself
        if (Users.getCurrent().getObjectId().equals(userGetId)) {
            return null;
        }

            ParseObject po = ParseObject.create("News");
            po.put("Type", type.ordinal());
            po.put("HasSeen", false);

            ParseObject item = itemId == null ? null : Items.get(itemId);
            ParseUser userGet = userGetId != null ? Users.getEmpty(userGetId) : item != null ? item.getParseUser("user") : null;

            po.put("UserDidID", Users.getCurrent());
            po.put("UserGetID", userGet);

            if (item != null) {
                po.put("ItemID", item);
            }
            
            //do not add messages to yourself
            if (userGet != null && Users.getCurrent().getObjectId().equals(userGet.getObjectId())) {
                return null;
            }

            if (offerId != null) {
                switch (type) {
                    case OFFER_COMMENT :
                    case OFFER :
                    case AUTO_OFFER:
                        po.put("OfferID", Offers.getEmpty(offerId));
                        break;
                    case GIFT_IT_COMMENT:
                    case GIFT_IT:
                    case GIFT_IT_CONFIRMATION:
                    case GIFT_IT_REJECT:
                    case GIFT_IT_REQUEST:
                        po.put("GIFTitID", ParseObject.createWithoutData("GIFTit", offerId));
                    break;
                    case ORDER_COMMENT:
                    case ORDER_ACCEPTED:
                    case ORDER_CONFIRMED:
                    case ORDER_DELIVERED:
                    case ORDER_PAID:
                    case ORDER_REJECTED:
                    case LEFT_FEEDBACK:
                        po.put("payPalConfirmation", ParseObject.createWithoutData("PayPalConfirmations", offerId));
                        break;
                    case GROUP_MESSAGE:
                        po.put("GroupMessageObj", ParseObject.createWithoutData("GroupMessage", offerId));
                    break;
                }
            }

            return po;
    }

    /**
     * Finds every WANT_IT record the given user made for the given item and points each one at the
     * offer. All are saved in one call, and the last one in the list is returned, or null when
     * none match.
     */
    public static ParseObject updateOffer(String userId, String itemId, String offerId) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.whereEqualTo("Type", Types.WANT_IT.ordinal());
            query.whereEqualTo("UserDidID", Users.getEmpty(userId));
            query.whereEqualTo("ItemID", Items.getEmpty(itemId));
            List<ParseObject> list = Parse.find(query);
            ParseObject po = null;
            for (ParseObject object : list) {
                po = object;
                po.put("OfferID", Offers.getEmpty(offerId));
            }
            Parse.saveAll(list, false);
            return po;
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * Returns one array per followed user and activity kind: that user's gotit, wantit, like or
     * userFollow records from the last two days, newest first. The arrays are ordered by their
     * newest record.
     */
    public static ParseObject[][] selectFollowing() {
        try {
            //spin lock while keep fetch following
            while(!Follow.isUpdated)
                U.sleep(100);

            // All four queries read Follow.followingList, so they are built only after the loop
            // above sees Follow.isUpdated as true.
            ParseQuery<ParseObject> gotitQuery = ParseQuery.getQuery("gotit");
            gotitQuery.include("user");
            gotitQuery.include("item");
            gotitQuery.include("item.user");
            gotitQuery.include("item.sourceItem");
            gotitQuery.include("item.sourceItem.user");
            gotitQuery.whereContainedIn("user", Follow.followingList);
            // 24*60*60*1000*2 is 172,800,000 ms, which still fits in an int, so the cutoff is
            // exactly two days before now.
            gotitQuery.whereGreaterThan("createdAt", new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2));//2 days
            gotitQuery.orderByDescending("createdAt");
            gotitQuery.setLimit(Integer.MAX_VALUE);

            ParseQuery<ParseObject> wantitQuery = ParseQuery.getQuery("wantit");
            wantitQuery.include("user");
            wantitQuery.include("item");
            wantitQuery.include("item.user");
            wantitQuery.include("item.sourceItem");
            wantitQuery.include("item.sourceItem.user");
            wantitQuery.whereContainedIn("user", Follow.followingList);
            wantitQuery.whereGreaterThan("createdAt", new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2));//2 days
            wantitQuery.orderByDescending("createdAt");
            wantitQuery.setLimit(Integer.MAX_VALUE);

            ParseQuery<ParseObject> likeQuery = ParseQuery.getQuery("like");
            likeQuery.include("user");
            likeQuery.include("item");
            likeQuery.include("item.user");
            likeQuery.include("item.sourceItem");
            likeQuery.include("item.sourceItem.user");
            likeQuery.whereContainedIn("user", Follow.followingList);
            likeQuery.whereGreaterThan("createdAt", new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2));//2 days
            likeQuery.orderByDescending("createdAt");
            likeQuery.setLimit(Integer.MAX_VALUE);

            ParseQuery<ParseObject> follewQuery = ParseQuery.getQuery("userFollow");
            follewQuery.include("user");
            follewQuery.include("targetUser");
            follewQuery.whereContainedIn("user", Follow.followingList);
            follewQuery.whereGreaterThan("createdAt", new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2));//2 days
            follewQuery.orderByDescending("createdAt");
            follewQuery.setLimit(Integer.MAX_VALUE);

            // The results are read back by position, 0 for gotit through 3 for userFollow, so this
            // argument order must match the indexes below.
            List<ParseObject>[] list = Parse.find(gotitQuery, wantitQuery, likeQuery, follewQuery);
            
            // A user active in two kinds of activity, for example two likes and one gotit, yields
            // two arrays: one holding the two likes and one holding the gotit.
            List<ParseObject[]> temp = groupBy(list[0], "user");
            temp.addAll(groupBy(list[1], "user"));
            temp.addAll(groupBy(list[2], "user"));
            temp.addAll(groupBy(list[3], "user"));

            ParseObject[][] result = temp.toArray(new ParseObject[0][]);//sort by time of first item
            // Each group keeps the query's newest-first order, so index 0 is its newest record,
            // and this descending sort puts groups with newer activity first.
            Arrays.sort(result, new Comparator<ParseObject[]>() {
                public int compare(ParseObject[] o1, ParseObject[] o2) {
                    return (int)(o2[0].getCreatedAt().getTime() - o1[0].getCreatedAt().getTime());
                }
            });
            return result;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
        }
        return null;
    }

    /**
     * Groups records by the object id of the user stored in field. Records keep their input order
     * inside a group, but the groups come out in HashMap order, which selectFollowing's sort then
     * fixes.
     */
    private static List<ParseObject[]> groupBy(List<ParseObject> list, String field) {
        Map<String, List<ParseObject>> temp = new HashMap<String, List<ParseObject>>();
        for(ParseObject po : list){
            String userId = po.getParseUser(field).getObjectId();
            List<ParseObject> pos = temp.get(userId);
            if(pos == null){
                pos = new ArrayList<ParseObject>();
                temp.put(userId, pos);
            }
            pos.add(po);
        }

        List<ParseObject[]> result = new ArrayList<ParseObject[]>();
        ParseObject[] emptyArray = new ParseObject[0];
        for(String k : temp.keySet())
            result.add(temp.get(k).toArray(emptyArray));

        return result;
    }

    /**
     * Pages through news addressed to the current user, newest first; skip and limit go straight
     * to the query.
     */
    public static List<ParseObject> select(int tabFilter, int skip, int limit) {
        System.out.println("");
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.whereEqualTo("UserGetID", Users.getCurrent());
            // These includes load the sender, item, offer, GIFTit and group message links, plus
            // several of their own pointers, in the same query; the payPalConfirmation link is not
            // among them.
            query.include("GIFTitID");
            query.include("OfferID");
            query.include("UserDidID");
            query.include("ItemID");
            query.include("ItemID.sourceItem");
            query.include("GroupMessageObj");
            query.include("GroupMessageObj.Group");
            query.include("OfferID.user");
            query.include("GIFTitID.userGIFTitTo");
            query.include("OfferID.item");
            query.include("OfferID.offerBelongsToUser");
            // Any other tabFilter applies no type filter.
            switch(tabFilter){
                case 1: { query.whereEqualTo("Type", Types.WANT_IT.ordinal()); break; }
                case 2: { query.whereEqualTo("Type", Types.PRIVATE_MESSAGE.ordinal()); break; }
                case 3: { query.whereEqualTo("Type", Types.COMMENT.ordinal()); break; }
                case 4: { query.whereEqualTo("Type", Types.ORDER_COMMENT.ordinal()); break; }
                case 5: { query.whereEqualTo("Type", Types.ORDER_PAID.ordinal()); break; }
                case 6: query.whereEqualTo("Type", Types.LIKE.ordinal()); break;
            }
            query.orderByDescending("createdAt");
            query.setSkip(skip);
            query.setLimit(limit);
            return Parse.find(query);
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * Marks every unseen record addressed to the current user as seen and saves them all in one
     * call.
     */
    public static void clearUnread() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.whereEqualTo("UserGetID", Users.getCurrent());
            query.whereEqualTo("HasSeen", false);
            List<ParseObject> list = Parse.find(query);
            if (list != null) {
                for (ParseObject po : list) {
                    po.put("HasSeen", true);
                }
                Parse.saveAll(list, false);
            }
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
        }
    }

    public static int unreadCount() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.whereEqualTo("UserGetID", Users.getCurrent());
            // whereNotEqualTo(true) also matches records that have no HasSeen value, while
            // clearUnread selects only records equal to false.
            query.whereNotEqualTo("HasSeen", true);
            return Parse.count(query);
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            return 0;
        }
    }

    /**
     * True when at least one unseen NEW_ORDER_CREATED record is addressed to the current user; a
     * ParseException gives false.
     */
    public static boolean hasNewOrder() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.whereEqualTo("UserGetID", Users.getCurrent());
            query.whereNotEqualTo("HasSeen", true);
            query.whereEqualTo("Type", Types.NEW_ORDER_CREATED.ordinal());
            return Parse.count(query) > 0;
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Each friend goes through the single add, so each gets a separate save and push. With the key
     * FACEBOOK|id|null|null, a friend receives this news at most once while the class is loaded,
     * and the current user is skipped.
     */
    public static void addToFbFriends(List<ParseUser> fbFriends) {
        for (ParseUser po : fbFriends) {
            News.add(Types.FACEBOOK, po.getObjectId(), null);
        }
    }
}
