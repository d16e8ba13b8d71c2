/*
 * Describes an item entry as one empty feed XML element carrying the item id, its owner's id and a
 * final flag, and gathers the Parse objects that entry depends on. appendToXml writes only ids,
 * while exportObjects returns the item, its source item and their owners, followed by each comment
 * and each commenter.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ItemFeed extends Feed {

    public final ParseObject item;
    public final List<ParseObject> comments;
    public final boolean isFinal;

    public ItemFeed(ParseObject item, List<ParseObject> comments, boolean isFinal) {
        this.item = item;
        this.comments = comments;
        this.isFinal = isFinal;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "itemId", item.getObjectId());
        xmlSerializer.attribute("", "userId", item.getParseUser("user").getObjectId());
        xmlSerializer.attribute("", "isFinal", "" + isFinal);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Keyed by objectId, so a user who wrote several comments appears once.
        Map<String, ParseObject> eo = new HashMap<>();
        // Any exception while walking the comments, including a null list, ends the loop; entries
        // already collected are kept and the four fixed slots below are still filled.
        try {
            for (ParseObject c : comments) {
                eo.put(c.getObjectId(), c);
                ParseUser pu = c.getParseUser("user");
                eo.put(pu.getObjectId(), pu);
            }
        } catch (Throwable e) {
        }
        // Four fixed slots precede the map entries: two comments by one user give three map
        // entries and an array of length seven.
        ParseObject[] r = new ParseObject[eo.size() + 4];
        r[0] = item;
        r[1] = item.getParseUser("user");
        // Without a source item, slots 2 and 3 repeat the item and its owner rather than being
        // left empty.
        if (item.getParseObject("sourceItem") == null) {
            r[2] = item;
            r[3] = item.getParseUser("user");
        } else {
            r[2] = item.getParseObject("sourceItem");
            r[3] = item.getParseObject("sourceItem").getParseUser("user");
        }
        int i = 4;
        // HashMap iteration order is unspecified, so the order of comments and users after slot 3
        // is not stable.
        for (ParseObject po : eo.values())
            r[i++] = po;
        return r;
    }
}
