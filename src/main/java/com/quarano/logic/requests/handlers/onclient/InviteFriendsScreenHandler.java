/*
 * Builds and caches a Facebook friend-invite screen whose title bar tracks how many friends are
 * selected but not yet invited. The friend list is fetched on the executor thread, turned into
 * FriendFeeds sharing one update callback, and shown on the UI thread. Each selection change runs
 * that callback, which updates the title and the cancel and invite buttons. The first selection
 * after none offers to select the next 50 friends and invite them at once. Invited friends are
 * flagged sent, so they drop out of every count and later invite.
 */
package com.quarano.logic.requests.handlers.onclient;

import android.view.View;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.FriendFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InviteFriendsScreenHandler extends RequestHandler {

	/**
	 * These counts are static, so every handler instance shares them. lastSelectedCount keeps the
	 * previous count so the update callback can detect the first selection after none.
	 */
	public static int lastSelectedCount = 0;
	public static int selectedCount = 0;
	
	@Override
	protected void handle(final RequestInstance requestInstance) {
		// A cached screen for this request is shown directly, which skips the Facebook round trip.
		View screen = ScreenCache.get(requestInstance);
		if (screen==null) {
			LoadingDialog.show("Connecting to Facebook...");
			// The current view is saved so that callback can later tell whether the user is still
			// on it.
			requestInstance.view = U.getContentView();
			if (!U.fb.isConnected()) {
				Requests.BACK.execute();
				PopupDialog.show("Oops!", "You are not connected to Facebook", "OK");
			} else {
				U.runOnExecutorThread(new Runnable() {				
					@Override
					public void run() {
						try {
							
							// A missing id, name or picture key makes toString throw. That, like
							// any other failure, lands in the catch below, which goes back and
							// shows the not-connected popup on the UI thread.
							final Map<String,Object>[] array = U.fb.invitableFriends();							
							final Feed[] feeds = new Feed[array.length];
							
							final TitleFeed titleFeed = 
								new TitleFeed("INVITE FRIENDS",true,
										new TitleFeed.Button("action_icon_red_back",Requests.BACK.create()),null);

							// These buttons appear in the title only while at least one unsent
							// friend is selected.
							final TitleFeed.Button[] rightButtons = new TitleFeed.Button[] {
									new TitleFeed.Button("action_icon_red_cancel", Requests.RUNNABLE.create(new Runnable() {
										@Override
										public void run() {
											clearSelection(titleFeed, feeds);
										}
									} ) ),
						
									new TitleFeed.Button("action_icon_red_invite_group", Requests.RUNNABLE.create(new Runnable() {
										@Override
										public void run() {
											inviteSelected(feeds);
										}
									} ))	
								};						
						
							final Runnable updateCallback = new Runnable() {
								@Override
								public void run() {										
									selectedCount = countSelected(feeds);
									if (selectedCount>0) {										
										titleFeed.text = "INVITE FRIENDS ("+selectedCount+")";
										titleFeed.rightButtons = rightButtons;
										// The 50-friend prompt appears only when the count rises
										// from zero to one, not on later toggles.
										if (selectedCount==1 && lastSelectedCount==0) {
											invite50(titleFeed, feeds, rightButtons);
										}
									} else {
										titleFeed.text = "INVITE FRIENDS";
										titleFeed.rightButtons = null;
									}
									lastSelectedCount = selectedCount;
									U.invalidate();
								}
							};

							int i=0;
							for (Map<String,Object> user:array) {
								feeds[i++]=new FriendFeed(
										user.get("id").toString(),
										user.get("name").toString(),
										user.get("picture").toString(),
										updateCallback);
							}

							U.runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									View screen = new FeedsScreen(U.getContext(),
											titleFeed, Arrays.asList(feeds),
											null, false);

									ScreenCache.put(requestInstance, screen);
									U.setContentView(screen,true);
								}
							});

						} catch (final Throwable e) {
							U.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Requests.BACK.execute();
									PopupDialog.show("Oops!", "You are not connected to Facebook", "OK");
								}
							});
						}
					}
				});
			}
		} else {
			U.setContentView(screen,true);
		}
	}
	
	@Override
	public void callback(RequestInstance requestInstance,String serverResult) {
		// The parsed screen is always cached, but it replaces the content only if the view saved
		// in requestInstance.view is still the one showing.
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult),requestInstance.view);
		ScreenCache.put(requestInstance, screen);
		if (requestInstance.view==U.getContentView()) {
			U.setContentView(screen);
		}
	}
	
	private void clearSelection(TitleFeed titleFeed, Feed[] feeds) {
		
		selectedCount = 0;
		lastSelectedCount = 0;
		
		for (Feed f:feeds) {
			((FriendFeed)f).selected = false;
		}			
		titleFeed.text = "INVITE FRIENDS";
		titleFeed.rightButtons = null;			
		U.invalidate();
	}

	/**
	 * Each friend is flagged sent before the request goes out, so a later tap never includes them
	 * again and countSelected stops counting them.
	 */
	private void inviteSelected(Feed[] feeds) {
		List<String> ids = new ArrayList<String>();
		for (Feed f:feeds) {
			FriendFeed ff = ((FriendFeed)f);							
			if (ff.selected && !ff.sent) {
				ff.sent = true;
				ids.add(ff.fbId);
			}
		}
		Requests.INVITE_FRIENDS_ACTION.execute(ids.toArray());
	}
	
	private int countSelected(Feed[] feeds) {
		int c=0;					
		for (Feed f:feeds) {
			c+=(((FriendFeed)f).selected && !((FriendFeed)f).sent)?1:0;
		}
		return c;
	}
		
	private void invite50(final TitleFeed titleFeed, final Feed[] feeds, final TitleFeed.Button[] rightButtons) {
		
		PopupDialog.show("Invite Next 50 Friends","Do you want to invite the next 50 friends in the list","INVITE","NO",
			new PopupDialog.PopupDialogListener() {				
				@Override
				public void onClick() {
					
					// The loop starts from the first selected, unsent friend. For example, with
					// 120 friends and that friend at index 7, j = min(120, 57) = 57, so indices 7
					// to 56 become selected.
					int i=0;
					while (i<feeds.length && (!((FriendFeed)feeds[i]).selected
							|| ((FriendFeed)feeds[i]).sent)) {
						i++;
					}
					final int j = Math.min(feeds.length, i+50);
					while (i<j) {
						((FriendFeed)feeds[i]).selected = true;
						i++;
					}
					
					selectedCount = countSelected(feeds);
					
					// With more than one friend selected, the title is updated and the batch is
					// invited right away. lastSelectedCount then keeps the count from before the
					// invite.
					if (selectedCount>1) {
						
						titleFeed.text = "INVITE FRIENDS ("+selectedCount+")";
						titleFeed.rightButtons = rightButtons;
						U.invalidate();
						inviteSelected(feeds);
					}
					lastSelectedCount = selectedCount;
					
				}
			});
	}

}
