/*
 * Lists the users who follow a given user, or those that user follows, as UserFeed rows; args[0]
 * is the user id and the boolean in args[1] picks the direction. The first page uses offset 0 and
 * fifteen inherited page sizes, and it also gets a header and the nav bar footer. Later requests
 * give their offset and size in args[2] and args[3] and return only the rows. No spinner is set
 * here.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.feeds.UserFeed;
import com.quarano.server.parse.Follow;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;

public class FollowScreenHandler extends ServerRequestHandler {
    @Override
    public String getServerResults(RequestInstance ri) {
        String userid = ri.args[0].toString();
        boolean followers = U.parseBoolean(ri.args[1]);

        int page = 0;
        int pageSize = this.pageSize * 15;

        if (ri.args.length == 2) {
            // first page keeps the defaults
        } else {
            page = U.parseInt(ri.args[2]);
            pageSize = U.parseInt(ri.args[3]);
        }

        ServerResult res = new ServerResult();
        if(followers) {
            // Follow rows hold two user pointers: the followers list reads "user" and the
            // following list reads "targetUser".
            List<ParseObject> users = Follow.selectFollowers(userid, page, pageSize);
            // A null result from either query gives an empty list instead of an error.
            if (users != null) {
                for (ParseObject feed : users) {
                    res.addFeed(new UserFeed(UserFeed.Types.OTHER, feed.getParseUser("user"), null, false));
                }
            }
        } else {
            List<ParseObject> users = Follow.selectFollowing(userid, page, pageSize);
            if (users != null) {
                for (ParseObject feed : users) {
                    res.addFeed(new UserFeed(UserFeed.Types.OTHER, feed.getParseUser("targetUser"), null, false));
                }
            }
        }
        // Only the first page gets a header, titled by direction, and the footer; later pages are
        // returned with the continuation flag set.
        if (page == 0) {
            res.setHeader(new TitleFeed((followers?"FOLLOWERS":"FOLLOWING"), true,
                    new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                    new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
            ));
            res.setFooter(new NavBarFeed(4));
            return res.toXmlString(ServerResult.Types.SUCCESSED);
        }

        return res.toXmlString(ServerResult.Types.SUCCESSED, true);
    }
}
