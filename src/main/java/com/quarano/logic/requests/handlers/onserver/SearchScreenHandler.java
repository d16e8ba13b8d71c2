/*
 * Runs the search screen. With two arguments it shows a loader, replaces both arguments with the
 * stored search tab and search string, and records the request on the back stack. It then either
 * queries the server or, for a negative tab, updates the feeds screen locally and focuses its
 * header for typing. Any other argument count goes straight to the server against the current
 * view. callback turns the server's XML into a screen and shows it only if the view it started
 * from is still displayed.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SearchScreenHandler extends RequestHandler {

    @Override
    protected void handle(RequestInstance request) {
        if (request.args.length == 2) {
            // Check tab
            boolean server;
            int tab = U.parseInt(request.args[0]);
            // A negative tab, for example -1, means the search stays local and no server request
            // is sent.
            server = tab >= 0;

            // Show loader screen
            Document loader = getXml(R.raw.loader_search);
            U.setContentView(ServerResultParser.parseScreen(loader, null), true);
            // The passed-in arguments are overwritten here, so the tab had to be read first, and
            // the server request carries the stored values.
            request.args[0] = Type.getVariable("tab_search").value.toString();
            request.args[1] = Type.getVariable("explore_search_string").value.toString();
            request.view = U.getContentView();

            // Update back stack
            if (BackStack.last().request != Requests.SEARCH_SCREEN)
                BackStack.push(request);
            // Send server request or update feeds locally
            if (server)
                ServerRequests.SEARCH_SCREEN.handle(request);
            else {
                // The feed update, header focus and keyboard all touch views, so they are posted
                // to the UI thread.
                U.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FeedsScreen feedsScreen = U.getFeedsScreen();
                        feedsScreen.updateFeeds(null);
                        feedsScreen.getHeader().getView(U.getContext()).requestFocus();
                        U.showKeyboard();
                    }
                });
            }
        } else {
            // Send server request
            request.view = U.getContentView();
            ServerRequests.SEARCH_SCREEN.handle(request);
        }
    }

    @Override
    public void callback(RequestInstance request, final String result) {
        Document document = U.xml.parse(result);
        View view = ServerResultParser.parseScreen(document, request.view);
        if (request.view == U.getContentView())
            U.setContentView(view);
    }
}
