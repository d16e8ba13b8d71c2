/*
 * Checks the running version against server-side minimum-version info and shows a UI popup for a
 * network problem, a forced upgrade or an optional upgrade. It then fills a success result with
 * the current user and tag data. A forced upgrade never returns: the popup is shown, the thread
 * waits two minutes and the check repeats. Any exception retries the whole pass after 250 ms, and
 * updateResult is public and static so the same data can be assembled elsewhere.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Parse;
import com.quarano.server.parse.Tags;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Map;

public class UpdateVariablesHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		while (true) {
			try {
				final Parse.MinVerInfo mvi = Parse.MinVerInfo.get(U.version);
				// An empty store URL is treated as a failed lookup: the user is asked to restart,
				// and after a two-minute wait processing goes on with the same info rather than a
				// fresh check.
				if (U.emptyStr(mvi.googlePlayUrl)) {
					U.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PopupDialog.show("Network Problem", "You have some network problems please restart GOTit", "OK", new PopupDialog.PopupDialogListener() {
								@Override
								public void onClick() {
									System.exit(0);
								}
							});
						}
					});
					U.sleep(2 * 60 * 1000);
				}
				// A forced upgrade is checked before hasNewVersion, so only one of the two popups
				// can appear in a pass.
				if (mvi.forceUpgrade) {
					U.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PopupDialog.show("Upgrade Is Needed", "You have to upgrade to the newer version to run this application", "OK", new PopupDialog.PopupDialogListener() {
								@Override
								public void onClick() {
									// Opens the store page, then finishes the activity and ends
									// the process.
									Requests.REDIRECT.execute(RedirectHandler.Types.STORE, mvi.googlePlayUrl);
									U.getActivity().finish();
									System.exit(0);
								}
							});
						}
					});
					U.sleep(2 * 60 * 1000);
					// The continue fetches the version info again after each two-minute wait, so
					// the popup repeats until the process exits.
					continue;
				} else if (mvi.hasNewVersion) {
					U.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Errors thrown while showing the optional popup are swallowed inside
							// the UI runnable.
							try {
								// Only the OK choice has a listener; it sends the user to the
								// store and exits.
								PopupDialog.show("New Version", "There is a new version do you want to upgrade?", "OK", "LATER", new PopupDialog.PopupDialogListener() {
									@Override
									public void onClick() {
										Requests.REDIRECT.execute(RedirectHandler.Types.STORE, mvi.googlePlayUrl);
										U.getActivity().finish();
										System.exit(0);
									}
								});
							} catch (Throwable e) {
							}
						}
					});
				}
				ServerResult result = new ServerResult();
				updateResult(result);
				return result.toXmlString(ServerResult.Types.SUCCESSED);
			} catch (Exception e) {
				U.sleep(250);
			}
		}
	}

	/**
	 * Refreshes the current user and, if the name is empty, fills the name, username and image
	 * from the Facebook graph. It then adds the user id and object, the Facebook link flag, the
	 * category tree, the price filter and every category. With no user, fb_linked is false and the
	 * tag data is still added.
	 */
	public static void updateResult(ServerResult result) {
		ParseUser user = Users.getCurrentRefreshed();

		// update name and image of user
		if (user != null) {
			if (U.emptyStr(user.getString("name"))) {
				Map<String, Object> graph = U.fb.me();

				// update name and username
				String username;
				// The graph username is used only when present and non-empty.
				if (graph.get("username") != null && graph.get("username").toString().length() != 0)
					username = graph.get("username").toString();
				else {
					// build username from the name and the last 3 digits of the id
					String id = graph.get("id").toString();
					// Spaces become underscores, the last three id characters are appended and the
					// whole is lowercased, so "Ann Lee" with an id ending in 123 gives
					// "ann_lee123".
					username = ((graph.get("name").toString().replaceAll(" ", "_") + id.substring(id.length() - 3, id.length())).toLowerCase());
				}

				// update image
				byte[] bytes = user.has("image") ? null : U.getBytesFromUrl("https://graph.facebook.com/" + graph.get("id").toString() + "/picture?width=400&height=400");
				Users.update(username, graph.get("name").toString(), bytes);
			}
		}

		if (user != null) {
			result.putObject("current_user", user.getObjectId());
			result.putObject(user);
		}
		// Tags.update must run before the static tag collections below are read.
		Tags.update();
		result.putObject("fb_linked", user != null && ParseFacebookUtils.isLinked(user));
		result.putObject("set_categories_tree", Tags.categoriesTree);
		result.putObject("set_price_filter", Tags.priceFilterSet);
		for (ParseObject parseObj : Tags.categoriesListAll)
			result.putObject(parseObj);
		// Refreshes promoted items with a limit of 10; it runs last, and nothing from it is put in
		// the result.
		Items.updatePromoted(10);
	}
}
