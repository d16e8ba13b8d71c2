/*
 * Shows nearby places for a location variable and caches the built screen per request instance. On
 * a cache miss it shows the loader layout. The executor thread then builds a back/search header,
 * finds the last known position and asks Foursquare for nearby places. The UI thread wraps the
 * results in a FeedsScreen, caches it and shows it. A cache hit shows the stored view at once.
 */
package com.quarano.logic.requests.handlers.selections;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;
import com.quarano.logic.utils.Foursquare;

import java.util.Arrays;

public class SelectionLocationsHandler extends RequestHandler
{
	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		final Variable variable = Type.getVariable(requestInstance.args[0].toString());
		
		View view = ScreenCache.get(requestInstance);
		if (view == null)
		{
			// Load xml
			U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_selection_locations), null), true);
			// The loader view is recorded here so the UI-thread step can tell whether the user has
			// moved to another screen before the results arrive.
			requestInstance.view = U.getContentView();
			
			U.runOnExecutorThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Create header
					final Feed header = new TitleFeed("LOCATIONS", true,
													  new TitleFeed.Button("action_icon_red_back", Requests.BACK.create()),
													  new TitleFeed.Button[] { new TitleFeed.Button("action_icon_red_search", Requests.SELECTION_SEARCH_LOCATION.create(variable.id)) });
					
					// Get last known location
					LocationManager locationManager = (LocationManager)U.getContext().getSystemService(Context.LOCATION_SERVICE);
					// Providers are tried in turn (GPS, then network, then passive), and the first
					// non-null fix is kept.
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					// With no fix at all, a fixed coordinate string is used. Otherwise latitude
					// and longitude are joined by a comma, e.g. 51.5 and -0.12 give "51.5,-0.12".
					String ll = loc == null ? "32.086605,34.789796" : loc.getLatitude() + "," + loc.getLongitude();
					
					String[] results = Foursquare.getPlacesByLocation(ll, false);
					
					final Feed[] feeds = new Feed[results.length];
					for (int i = 0; i < results.length; i++)
					{
						// Choosing a place executes SUBMIT_LOCATION, with the variable id as its
						// only argument.
						feeds[i] = new ActionFeed(ActionFeed.Types.LOCATION, results[i], null, Requests.SUBMIT_LOCATION, new Object[] { variable.id }, null);
					}
					
					U.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							FeedsScreen contentScreen = new FeedsScreen(U.getContext(), header, Arrays.asList(feeds), null, false);
							// The screen is cached even when it is not shown, so a later request
							// for the same instance skips the lookup.
							ScreenCache.put(requestInstance, contentScreen);
							// Only show the result if the user is still on the loader screen
							if (requestInstance.view == U.getContentView())
								U.setContentView(contentScreen, true);
						}
					});
				}
			});
		}
		else
		{
			U.setContentView(view, true);
		}
	}
}
