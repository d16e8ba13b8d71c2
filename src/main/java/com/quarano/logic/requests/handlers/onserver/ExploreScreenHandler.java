/*
 * Builds the explore screen. On a one-argument request it first bumps a persisted visit counter.
 * From the fourth visit on, if the current user's gender is unknown, it goes back and asks for it
 * instead. Otherwise it shows a cached screen, or a loader whose category row is filled locally.
 * It then fires six section requests, each carrying extra arguments, which reach the server and
 * land in callback, where each section is parsed into the shared view.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.screens.Tutorials;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.CategoryTree;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;
import com.quarano.server.requests.ServerRequests;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Comparator;

public class ExploreScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		if (requestInstance.args.length == 1) {
			// Whatever the caller passed in args[0] is replaced by the saved gender filter.
			requestInstance.args[0] = Type.getVariable("gender_filter").value;

			// The counter is stored as a string and persisted on each visit. For example, a stored
			// "3" becomes 4, which passes the > 3 check below.
			Variable.getVariable("explore_count").value = U.parseInt(Variable.getVariable("explore_count").value) + 1;
			Variable.getVariable("explore_count").save();

			if (U.parseInt(Variable.getVariable("explore_count").value) > 3 && Type.getCurrentUser() != null && Type.getCurrentUser().unknownGender) {
				Requests.BACK.execute();
				// The MALE button's onClick saves "male" and the cancel path saves "female".
				// Either way the local user is updated and the explore screen is re-run, which
				// then passes the gender check.
				PopupDialog.show("Gender", "Please enter your gender", "MALE", "FEMALE", new PopupDialog.PopupDialogListenerWithCancel() {

					@Override
					public void onClick() {
						ParseUser.getCurrentUser().put("gender", "male");
						ParseUser.getCurrentUser().saveInBackground();
						Type.getCurrentUser().unknownGender = false;
						Type.getCurrentUser().gender = true;
						Requests.EXPLORE_SCREEN.execute();
					}

					@Override
					public void onCancel() {
						ParseUser.getCurrentUser().put("gender", "female");
						ParseUser.getCurrentUser().saveInBackground();
						Type.getCurrentUser().unknownGender = false;
						Type.getCurrentUser().gender = false;
						Requests.EXPLORE_SCREEN.execute();
					}

				});
			} else {
				View screen = ScreenCache.get(requestInstance);
				if (screen == null) {
					U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_explore), null), true);

					// One tag cell is made per category, then sorted ascending by tag.order. For
					// example, orders 3 and 1 compare as 3 − 1 = 2 > 0, so the order-1 cell comes
					// first.
					CategoryTree[] cts = CategoryTree.get(null);
					Cell[] cells = new Cell[cts.length];
					int i = 0;
					for (CategoryTree ct : cts)
						cells[i++] = new TagCell(ct.tag.id, 2.5f);

					Arrays.sort(cells, new Comparator<Cell>() {

						@Override
						public int compare(Cell c0, Cell c1) {
							return ((TagCell) c0).tag.order - ((TagCell) c1).tag.order;
						}
					});

					FeedsScreen fs = U.getFeedsScreen();
					fs.replace("categories", new CellsScrollerFeed(cells));

					requestInstance.view = U.getContentView();
					// Each section is its own request using the gender filter. "featured" asks for
					// 0, 1 first, and the callback later requests the rest.
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "featured", 0, 1);
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "special_deals");
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "wanted_items");
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "people");
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "featured_stores");
					Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "popular_stores");
					// The loader view is cached right away, so a return visit reuses it while the
					// sections fill it in.
					ScreenCache.put(requestInstance, requestInstance.view);
				} else {
					U.setContentView(screen, true);
					Tutorials.showExploreTutorialIfNeed();
				}
			}
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.EXPLORE_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public boolean silentHandle(RequestInstance requestInstance) {
		// A silent request only redraws and reports itself handled.
		U.invalidate();
		return true;
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {

		// The returned view is ignored; the section's content is parsed into the existing explore
		// view.
		ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);

		U.invalidate();

		Requests.UPDATE_VARIABLES_BACKGROUND.execute();

		// Only the first "featured" call, with args[3] equal to 1, triggers the full fetch. That
		// follow-up carries Integer.MAX_VALUE, so it does not trigger again.
		if ("featured".equals(requestInstance.args[1]) && requestInstance.args.length > 3 && U.parseInt(requestInstance.args[3]) == 1)
			Requests.EXPLORE_SCREEN.executeIgnorePush(requestInstance.args[0], "featured", 0, Integer.MAX_VALUE);
	}

}
