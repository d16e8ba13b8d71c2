/*
 * Runs a place search for a location variable in two steps. With only the variable id as argument,
 * it clears "location_search_string" and shows an empty search screen with focus and the keyboard.
 * With a second argument, it shows a loading dialog and looks up the last known position on the
 * executor thread. It then queries Foursquare by that position and the search text, and shows the
 * results in a new screen on the UI thread.
 */
package com.quarano.logic.requests.handlers.selections;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SearchLocationTitleFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;
import com.quarano.logic.utils.Foursquare;

import java.util.Arrays;

public class SelectionSearchLocationHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance requestInstance)
	{
		final Variable variable = Variable.getVariable(requestInstance.args[0].toString());
		// Exactly one argument means the screen is being opened. A longer argument array is
		// treated as a submitted search, with the text in args[1].
		if (requestInstance.args.length == 1)
		{
			// Clear old strings
			Type.getVariable("location_search_string").clear();
			
			// Show an empty search screen
			final FeedsScreen fs = new FeedsScreen(U.getContext(), new SearchLocationTitleFeed(variable.id), Arrays.<Feed>asList(), null, false);
			U.setContentView(fs, true);
			// The header's view takes focus before the keyboard is shown.
			fs.getHeader().getView(U.getContext()).requestFocus();
			
			U.showKeyboard();
		}
		else
		{
			final String searchString = requestInstance.args[1].toString();

			LoadingDialog.show("Searching...");

			U.runOnExecutorThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Get last known location
					LocationManager locationManager = (LocationManager)U.getContext().getSystemService(Context.LOCATION_SERVICE);
					// Uses the same provider order (GPS, network, passive) and the same fallback
					// coordinate string as the nearby-places handler.
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					String ll = loc == null ? "32.086605,34.789796" : loc.getLatitude() + "," + loc.getLongitude();

					String[] results = Foursquare.getPlacesByName(ll, searchString, false);

					final Feed[] feeds = new Feed[results.length];
					for (int i = 0; i < results.length; i++)
					{
						feeds[i] = new ActionFeed(ActionFeed.Types.LOCATION, results[i], null, Requests.SUBMIT_LOCATION, new Object[]{variable.id}, null);
					}

					U.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Unlike the nearby-places handler, the result is neither cached nor
							// checked against the current view, so it replaces whatever screen is
							// showing when the search returns.
							FeedsScreen screen = new FeedsScreen(U.getContext(), new SearchLocationTitleFeed(variable.id), Arrays.asList(feeds), null, false);
							U.setContentView(screen, true);
						}
					});
				}
			});
		}
	}
}
