/*
 * Looks up Group records in three ways: by id, through a GroupMessage that points to one, or as an
 * unfetched pointer from getEmpty; the two lookups return null on a ParseException.
 */
package com.quarano.server.parse;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class Groups {
    public static ParseObject get(String id) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Group");
            return Parse.get(query, id);
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject getByMessageId(String id) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("GroupMessage");
            query.include("Group");
            ParseObject temp = Parse.get(query, id);
            // Because Group was included, the returned group comes back with its fields already
            // loaded by the same query.
            return temp.getParseObject("Group");
        } catch (ParseException e) {
            return null;
        }
    }

    public static ParseObject getEmpty(String id) {
        return ParseObject.createWithoutData("Group", id);
    }
}
