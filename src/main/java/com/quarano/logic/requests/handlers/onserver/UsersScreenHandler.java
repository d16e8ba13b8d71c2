/*
 * Shows a list of users of one kind: likers, wanters, gotters or gift participants, chosen by the
 * enum name in args[1]. With exactly two arguments, handle reuses a cached view, or shows a loader
 * with a matching header and queries the server. With any other count it queries the server
 * against the current view, without a loader. callback parses the XML into a screen, caches it
 * under the request, and displays it only if the originating view is still on screen.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class UsersScreenHandler extends RequestHandler {

    public enum Types {

        LIKERS, WANTERS, GOTTERS, GIFT_PARTICIPANTS
    }

    @Override
    protected void handle(RequestInstance request) {
        // valueOf throws IllegalArgumentException when args[1] is not a constant name, before any
        // screen change happens.
        UsersScreenHandler.Types type = Types.valueOf(request.args[1].toString());

        if (request.args.length == 2) {
            // Test if cached
            View view = ScreenCache.get(request);
            if (view == null) {
                // Show loader screen
                Document loader = getXml(R.raw.loader_users);
                String title;
                switch (type) {
                case LIKERS:
                    title = "LIKERS";
                    break;
                case WANTERS:
                    title = "WANTit";
                    break;
                case GOTTERS:
                    title = "GOTit";
                    break;
                // GIFT_PARTICIPANTS reaches this default, as would any constant added to Types.
                default:
                    title = "GIFT PARTICIPANTS";
                    break;
                }
                loader.getElementById("header").setAttribute("text", title);
                U.setContentView(ServerResultParser.parseScreen(loader, null), true);
                request.view = U.getContentView();

                // Send server request
                ServerRequests.USERS_SCREEN.handle(request);
            } else {
                // show cached
                U.setContentView(view, true);
            }
        } else {
            // Send server request
            request.view = U.getContentView();
            ServerRequests.USERS_SCREEN.handle(request);
        }
    }

    @Override
    public void callback(RequestInstance request, String result) {
        Document document = U.xml.parse(result);
        View view = ServerResultParser.parseScreen(document, request.view);
        ScreenCache.put(request, view);
        // If the user has moved on, the result is cached but not shown.
        if (request.view == U.getContentView())
            U.setContentView(view);
    }
}
