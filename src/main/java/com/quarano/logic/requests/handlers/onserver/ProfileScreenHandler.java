/*
 * Shows a user profile. A five-argument request is filled from stored filter, tab and layout
 * variables. It either shows a loader or, when args[2] is true, reshapes the open FeedsScreen in
 * place so it keeps its first feed. callback then either replaces the screen and caches it, or
 * moves the new feeds into the open screen. Other lengths send against the current view. A failed
 * reply goes back and shows a popup.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import java.util.List;

import org.w3c.dom.Document;

public class ProfileScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		if (request.args.length == 5)
		{
			// When args[2] is true, a trailing SpinnerFeed left from an earlier load is removed
			// before anything else.
			if (U.parseBoolean(request.args[2]))
			{
				List<Feed> feeds = U.getFeedsScreen().getFeeds();
				if (feeds.get(feeds.size() - 1) instanceof SpinnerFeed)
					U.getFeedsScreen().removeFeed(feeds.get(feeds.size() - 1));
			}
			
			View view = ScreenCache.get(request);
			// With no current user the handler goes back, even if a cached view exists.
			if (Type.getCurrentUser() == null)
				Requests.BACK.execute();
			else if (view == null)
			{
				request.args[1] = U.parseInt(Type.getVariable("profile_filter").value);
				request.args[3] = Type.getVariable("gotit_wantit").value;
				request.args[4] = Type.getVariable("gird_list").value;
				if (!U.parseBoolean(request.args[2]))
					loader(request);
				else
				{
					// With gird_list at 1, a spinner and a blank full-size feed are appended, then
					// every old feed after the first is removed. For example [A,B,C,D] becomes
					// [A,B,C,D,S,F] and then [A,S,F].
					if (U.parseInt(Type.getVariable("gird_list").value) == 1)
					{
						List<Feed> oldFeeds = U.getFeedsScreen().getFeeds();
						int oldFeedsSize = oldFeeds.size();
						
						oldFeeds.add(new SpinnerFeed());
						
						oldFeeds.add(new Feed()
						{
							@Override
							protected FeedView createView(Context context)
							{
								return new FeedView(context, this)
								{
									{
										setLayoutParams(new ViewGroup.LayoutParams(U.width, U.height));
									}
								};
							}
						});
						
						for (int i = 1; i < oldFeedsSize; ++i)
							oldFeeds.remove(1);
					}
				}
				request.view = U.getContentView();
				// U.invalidate() runs on both paths before the request is sent, after the screen
				// has been replaced or reshaped.
				U.invalidate();
				ServerRequests.PROFILE_SCREEN.handle(request);
			}
			else
				U.setContentView(view, true);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.PROFILE_SCREEN.handle(request);
		}
	}
	
	/**
	 * A null args[0] means the current user. A known user's id is written back into args[0], and
	 * that user's id is set on the loader's profile element. An unknown id gets the separate
	 * unknown-profile loader.
	 */
	private void loader(RequestInstance request)
	{
		String userid = null;
		
		if (request.args[0] == null)
			userid = Type.getCurrentUser().id;
		else
			userid = request.args[0].toString();
		
		Document doc = null;
		User user = Type.getUser(userid);
		if (user == null)
			doc = getXml(R.raw.loader_profile_unknown);
		else
		{
			request.args[0] = user.id;
			doc = getXml(R.raw.loader_profile);
			doc.getElementById("profile").setAttribute("userId", user.id);
		}
		U.setContentView(ServerResultParser.parseScreen(doc, null), true);
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		Document resultXml = U.xml.parse(data);
		
		if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
		{
			View view = ServerResultParser.parseScreen(resultXml, request.view);
			if (request.view == U.getContentView())
			{
				// The feeds after the first are moved from the parsed screen onto the open one,
				// and then the old ones are stripped. For example old [A,S,F] and new [H,X,Y]
				// become [A,S,F,X,Y] and then [A,X,Y]. This in-place mode does not write the
				// cache.
				if (U.parseBoolean(request.args[2]))
				{
					List<Feed> oldFeeds = U.getFeedsScreen().getFeeds();
					int oldFeedsSize = oldFeeds.size();
					Feed feed = null;
					List<Feed> newFeeds = null;
					
					newFeeds = ((FeedsScreen) view).getFeeds();
					while (newFeeds.size() > 1)
					{
						feed = newFeeds.get(1);
						newFeeds.remove(1);
						oldFeeds.add(feed);
					}
					
					for (int i = 1; i < oldFeedsSize; ++i)
						oldFeeds.remove(1);
					
					((FeedsScreen) view).notifyDataSetChanged();
					U.getFeedsScreen().notifyDataSetChanged();
				}
				else
				{
					ScreenCache.put(request, view);
					U.setContentView(view);
				}
			}
		}
		else
		{
			Requests.BACK.execute();
			// The message names args[0] as given, or "this profile" when it is null.
			PopupDialog.show("Oops!", "Cannot find " + (request.args[0] == null ? "this profile" : request.args[0].toString()) + " in the system", "OK");
		}
	}
}
