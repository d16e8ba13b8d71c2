/*
 * Loads the home feed. Empty filter arguments are filled from saved variables, and non-empty ones
 * are saved for next time. A two-argument request counts visits, then shows a cached screen or
 * prepares a splash, a refresh or a loader. It drops cached item-comments and users screens and
 * fetches from the server. The callback clears any refresh indicator, parses the result and caches
 * and shows it when still current. It then updates variables in the background and falls back to a
 * REFRESH request on a NullPointerException.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.screens.Tutorials;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;
import com.quarano.server.requests.ServerRequests;

public class HomeScreenHandler extends RequestHandler {

	@Override
	protected synchronized void handle(RequestInstance requestInstance) {
		// An empty args[0] takes the saved home filter, while a non-empty one replaces and
		// persists it. args[1] is handled the same way with the gender filter.
		if (U.emptyStr(requestInstance.args[0]))
			requestInstance.args[0] = Type.getVariable("home_filter").value;
		else {
			Type.getVariable("home_filter").value = requestInstance.args[0];
			Type.getVariable("home_filter").save();
		}

		if (U.emptyStr(requestInstance.args[1]))
			requestInstance.args[1] = Type.getVariable("gender_filter").value;
		else {
			Type.getVariable("gender_filter").value = requestInstance.args[1];
			Type.getVariable("gender_filter").save();
		}

		if (requestInstance.args.length == 2) {
			Variable.getVariable("tutorial_home_count").value = U.parseInt(Variable.getVariable("tutorial_home_count").value) + 1;
			Variable.getVariable("tutorial_home_count").save();

			View screen = ScreenCache.get(requestInstance);
			if (screen == null) {
				// Nothing is swapped in while a FeedsScreen is still loading. Otherwise showSplash
				// is cleared and the splash shown; else the current feeds screen is refreshed in
				// place when the previous request was home; else a loader is shown unless this is
				// a refresh.
				if (!(U.getContentView() instanceof FeedsScreen) || !U.getFeedsScreen().isLoading())
					if (showSplash) {
						showSplash = false;

						U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.splash), null), true);
					} else if (BackStack.prevRequestEqualsTo(Requests.HOME_SCREEN))
						U.getFeedsScreen().refresh();
					else if (!requestInstance.isRefresh())
						U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_home), null), true);

				requestInstance.view = U.getContentView();

				// Cached item-comments and users screens are evicted so they are rebuilt after the
				// home feed changes.
				ScreenCache.remove(Requests.COMMENTS_SCREEN, Comment.Types.ITEM);
				ScreenCache.remove(Requests.USERS_SCREEN);

				ServerRequests.HOME_SCREEN.handle(requestInstance);
			} else {
				U.setContentView(screen, true);
				Tutorials.showHomeBuyTutorialIfNeed();
			}
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.HOME_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public boolean silentHandle(RequestInstance requestInstance) {
		// Unlike the other handlers' silent paths, this one does not reset the target view, so the
		// instance keeps its earlier view.
		ServerRequests.HOME_SCREEN.handle(requestInstance);
		return true;
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		try {
			// The pull-to-refresh indicator is cleared before parsing, so it is gone even if
			// parsing fails.
			if (requestInstance.view instanceof FeedsScreen)
				((FeedsScreen) requestInstance.view).removeRefreshIfNeed();

			View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);

			if (requestInstance.view == U.getContentView()) {
				ScreenCache.put(requestInstance, screen);
				U.setContentView(screen);
				Tutorials.showHomeBuyTutorialIfNeed();
				Tutorials.showHomeFilterTutorialIfNeed(requestInstance);
			} else
				U.invalidate();

			Requests.UPDATE_VARIABLES_BACKGROUND.execute();
		} catch (NullPointerException e) {
			Requests.REFRESH.execute();
		}
	}

}
