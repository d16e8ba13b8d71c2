/*
 * Lists the comments attached to one target as feeds, under a titled header and above a comment
 * footer. args[0] names a Comment.Types constant and args[1] is the target id; page and page size
 * are fixed locally at 0 and 100, so one call returns at most 100 comments.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.CommentFeed;
import com.quarano.server.feeds.CommentFooterFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Groups;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.types.Comment;
import com.parse.ParseObject;

import java.util.List;

public class CommentsScreenHandler extends ServerRequestHandler {
    @Override
    public String getServerResults(RequestInstance ri) {
        // valueOf throws IllegalArgumentException when args[0] is not exactly a constant name.
        Comment.Types type = Comment.Types.valueOf(ri.args[0].toString());
        String id = ri.args[1].toString();
        int page = 0;
        int pageSize = 100;

        if(type== Comment.Types.GROUP) {
            // For group comments the incoming id is a message id, so it is replaced by the group's
            // object id before the query and before the footer is built.
            id = Groups.getByMessageId(id).getObjectId();
        }

        ServerResult res = new ServerResult();

        List<ParseObject> comments = Comments.select(type, id, page, pageSize);

        for (ParseObject comment : comments) {
            res.addFeed(new CommentFeed(comment));
        }

        if (page == 0) {
            String title = "COMMENTS";

            if (type == Comment.Types.PRIVATE) {
                // Private comments are titled with the other user's name, looked up by the same
                // id, in upper case.
                title = Users.get(id).getString("name").toUpperCase();
            }

            res.setHeader(new TitleFeed(title, true,
                    new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                    new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
            ));

            res.setFooter(new CommentFooterFeed(type, id));
            return res.toXmlString(ServerResult.Types.SUCCESSED);
        }


        return res.toXmlString(ServerResult.Types.SUCCESSED, true);

    }

}
