/*
 * Reads and writes GIFTit gifts and the GIFTitRequest records that tie users to them, using the
 * Parse query API and the helpers Parse.get, Parse.find and Parse.save. A gift is created by add.
 * Each participant then gets a request that points at it: addMyRequest for the current user,
 * already confirmed, and addRequest for another user, unconfirmed. updateGiftRequest later sets
 * the current user's confirmed and rejected flags on that request. selectRequests reads requests
 * back either by gift or for the current user. Every method returns null when a ParseException is
 * thrown, so callers cannot tell a failure from an empty result.
 */
package com.quarano.server.parse;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.List;

public class Gifts {

    public static ParseObject get(String id) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTit");
            // The include calls make the item and both users arrive filled in with the gift, so
            // callers can read their fields without a second fetch.
            query.include("item");
            query.include("userGIFTitTo");
            query.include("userThatStarted");
            return Parse.get(query, id);
        }
        catch (ParseException e) {
            return null;
        }
    }
    public static List<ParseObject> selectRequests(String id, boolean includeUser) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTitRequest");
            // The match uses a pointer built from the id alone, so the gift itself is never loaded
            // before the query runs.
            query.whereEqualTo("belongsToGIFTit", ParseObject.createWithoutData("GIFTit", id));
            if (includeUser) {
                query.include("user");
            }
            return Parse.find(query);
        } catch (ParseException e) {
            return null;
        }
    }

    public static List<ParseObject> selectRequests(int skip, int limit) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTitRequest");
            // Both the request's gift and the gift's own pointers are included, because this
            // method hands back the gifts rather than the requests.
            query.include("belongsToGIFTit");
            query.include("belongsToGIFTit.item");
            query.include("belongsToGIFTit.userGIFTitTo");
            query.include("belongsToGIFTit.userThatStarted");
            query.whereEqualTo("user", Users.getCurrent());
            // Requests the current user rejected are left out, while unconfirmed ones are kept;
            // skip and limit then page through the rest newest first.
            query.whereEqualTo("rejected", false);
            query.setSkip(skip);
            query.setLimit(limit);
            query.orderByDescending("createdAt");
            List<ParseObject> list = Parse.find(query);
            // The array is sized to the result so each gift takes its request's slot and keeps the
            // newest-first order; a page of three requests gives three gifts, each carrying its
            // own request's confirmed flag.
            ParseObject[] array = new ParseObject[list.size()];
            int i = 0;
            for(ParseObject object : list){
                ParseObject temp = object.getParseObject("belongsToGIFTit");
                // copy the request's confirmed flag onto the returned gift
                temp.put("confirmed", object.getBoolean("confirmed"));
                array[i++] = temp;
            }
            return Arrays.asList(array);
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject add(String itemId, String userId, int requesedNumber) {
        try {
            ParseObject po = ParseObject.create("GIFTit");
            po.put("item", Items.getEmpty(itemId));
            po.put("userGIFTitTo", Users.getEmpty(userId));
            po.put("userThatStarted", Users.getCurrent());
            // requesedNumber is stored as given, with no range check.
            po.put("countUsersRequested", requesedNumber);

            Parse.save(po, true);
            return po;
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject addMyRequest(ParseObject gift) {
        try {
            ParseObject po = ParseObject.create("GIFTitRequest");
            po.put("belongsToGIFTit", gift);
            // The starter's own request is saved already confirmed and not rejected, so it appears
            // in that user's selectRequests list right away.
            po.put("confirmed", true);
            po.put("rejected", false);
            po.put("user", Users.getCurrent());
            Parse.save(po, true);
            return po;
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject addRequest(ParseObject gift, String user) {
        try {
            ParseObject po = ParseObject.create("GIFTitRequest");
            po.put("belongsToGIFTit", gift);
            po.put("confirmed", false);
            po.put("rejected", false);
            po.put("user", Users.getEmpty(user));
            Parse.save(po, true);
            return po;
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject updateGiftRequest(String id, boolean confirm, boolean regect) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GIFTitRequest");
            query.whereEqualTo("belongsToGIFTit", ParseObject.createWithoutData("GIFTit", id));
            query.whereEqualTo("user", Users.getCurrent());
            List<ParseObject> pos = Parse.find(query);
            // Only an exact single match is changed; with zero or several requests for this gift
            // and user, nothing is saved and null is returned.
            if (pos.size() == 1) {
                ParseObject po = pos.get(0);
                po.put("confirmed", confirm);
                po.put("rejected", regect);
                Parse.save(po, false);
                return po;
            }
        } catch (ParseException e) {
            return null;
        }
        return null;
    }
}
