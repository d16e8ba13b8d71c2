/*
 * Logs in through Facebook with the Parse SDK, and registers a new account with the app's server
 * from the Facebook profile. The login callback has three outcomes: no user shows an error with a
 * support option, and a new user is registered on a background thread. An existing user has its
 * installation attached after a one-second delay, while the back stack is cleared and variables
 * are updated before the home screen opens. The server callback resets navigation to home and,
 * unless args[10] is true, asks whether the user is a store; this can lead to a store form whose
 * exits end on the splash and explore screens.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Parse;
import com.quarano.server.requests.ServerRequests;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Document;

public class SubmitFbLoginHandler extends RequestHandler {
	
	@Override
	protected void handle(final RequestInstance requestInstance) {
		LoadingDialog.show("Logging in to Facebook...");
		
		// The requested read permissions cover the profile fields read below, such as email and
		// birthday.
		ParseFacebookUtils.logInWithReadPermissionsInBackground(U.getActivity(), Arrays.asList("user_about_me", "user_friends", "user_birthday", "email"), new LogInCallback() {
			@Override
			public void done(final ParseUser user, final ParseException e) {
				if (user == null) {
					LoadingDialog.hide();
					// The suffix "(1)" marks a null user without an exception, and "(2)" below
					// marks a profile that could not be loaded; e comes from this login callback.
					PopupDialog.show("Facebook connect error", "Please contact Acme support for login assistance " + (e == null ? "(1)" : "(" + e.getMessage() + ")"), "GET SUPPORT", "LATER", new PopupDialog.PopupDialogListener() {
						
						@Override
						public void onClick() {
							Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@acme.example", "Facebook connect error");
						}
					});
				} else if (user.isNew() || user.getObjectId() == null) {
					// new user: register with the Facebook profile data
					U.runOnExecutorThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the executor thread; a null profile leads to the error
							// dialog, which is posted back to the UI thread.
							final Map<String, Object> me = U.fb.me();
							
							if (me == null) {
								U.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										PopupDialog.show("Facebook connect error", "Please contact Acme support for login assistance " + (e == null ? "(2)" : "(" + e.getMessage() + ")"), "GET SUPPORT", "LATER", new PopupDialog.PopupDialogListener() {
											
											@Override
											public void onClick() {
												Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@acme.example", "Facebook connect error");
											}
										});
									}
								});
								
							} else {
								if (me.get("username") == null || me.get("username").toString().length() == 0) {
									final String id = me.get("id").toString();
									
									// Builds a username from the display name with spaces turned
									// into underscores, plus the last three characters of the id,
									// all lowercased; "Jane Doe" with id "1234567" gives
									// "jane_doe567". An id shorter than three characters makes
									// substring throw.
									Type.getVariable("username").value = (me.get("name").toString().replaceAll(" ", "_") + id.substring(id.length() - 3, id.length())).toLowerCase();
								} else {
									Type.getVariable("username").value = me.get("username");
								}
								
								Type.getVariable("password").clear();
								Type.getVariable("email").value = me.get("email");
								Type.getVariable("full_name").value = me.get("name");
								Type.getVariable("phone").clear();
								// Expects name and id in the profile; toString on a missing one
								// throws. A missing birthday leaves the variable cleared.
								if (me.get("birthday") == null) {
									Type.getVariable("birthday").clear();
								} else {
									Type.getVariable("birthday").value = U.castFbDate(me.get("birthday").toString());
								}
								// A missing gender defaults to "MALE" in the variable, but args[6]
								// below sends an empty string in that case.
								Type.getVariable("gender").value = me.get("gender") == null ? "MALE" : me.get("gender").toString().toUpperCase();
								Type.getVariable("user_store").value = "no";
								Type.getVariable("store_location").clear();
							
								// Fills args[0] through args[10] in place, so args needs at least
								// 11 slots; callback later reads args[10] from this same instance.
								requestInstance.args[0] = Type.getVariable("username").value;
								requestInstance.args[1] = Type.getVariable("password").value;
								requestInstance.args[2] = Type.getVariable("email").value;
								requestInstance.args[3] = Type.getVariable("full_name").value;
								requestInstance.args[4] = Type.getVariable("phone").value;
								// The birthday passes through castFbDate into the variable and
								// then back through parseDate for the request; it is null when
								// Facebook gave none.
								requestInstance.args[5] = me.get("birthday") == null ? null : U.parseDate(Type.getVariable("birthday").value.toString());
								requestInstance.args[6] = me.get("gender") == null ? "" : Type.getVariable("gender").value.toString().toLowerCase();
								// Always false here, because user_store was just set to "no".
								requestInstance.args[7] = Type.getVariable("user_store").value.toString().toLowerCase().equals("yes");
								requestInstance.args[8] = Type.getVariable("store_location").value;
								requestInstance.args[9] = me.get("id");
								// Set to false so that callback asks the store question after this
								// registration.
								requestInstance.args[10] = false;
								
								ServerRequests.SUBMIT_FB_LOGIN.handle(requestInstance);
							}
						}
					});
				} else {
					U.runOnExecutorThread(new Runnable() {
						
						@Override
						public void run() {
							// Waits one second on the executor thread before attaching the
							// installation, while the navigation below continues at once.
							U.sleep(1000);
							Parse.attachToInstalation();
						}
					});
					
					BackStack.clear();
					
					// Hands the home screen request to UPDATE_VARIABLES instead of opening it
					// directly.
					Requests.UPDATE_VARIABLES.execute(Requests.HOME_SCREEN.create());
				}
			}
		});
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		final Document xml = U.xml.parse(serverResult);
		final ServerResultParser.Types resultType = ServerResultParser.getResultType(xml);
		
		if (resultType == ServerResultParser.Types.SUCCESSED) {
			ServerResultParser.parseObjects(xml);
			
			// Replaces the whole navigation history with the home screen, so Back cannot return to
			// the login screens.
			BackStack.clear();
			BackStack.push(Requests.HOME_SCREEN.create());
			
			// When args[10] is true the store question is skipped; handle sets it to false for new
			// registrations.
			if(!U.parseBoolean(requestInstance.args[10])) {
				storeSellerQuestion();
			}
		} else {
			// Any result other than success shows the server's message and leaves navigation
			// unchanged.
			PopupDialog.show("Oops!", ServerResultParser.getResultMessage(xml), "OK");
		}
	}
	
	/**
	 * YES marks the Parse user as a store, clears full_name and pushes the store update form. NO
	 * goes straight to the splash screen and then the explore screen.
	 */
	private void storeSellerQuestion() {
		PopupDialog.show("User Type", "Are you a store / seller?", "YES", "NO", new PopupDialog.PopupDialogListenerWithCancel() {
			@Override
			public void onClick() {
				Type.getVariable("user_store").value = "yes";
				
				// The save runs in the background and is not awaited; its outcome is not checked
				// here.
				ParseUser.getCurrentUser().put("isStore", true);
				ParseUser.getCurrentUser().saveInBackground();
				
				SubmitFbLoginHandler.showSplash = false;
				
				Type.getVariable("full_name").clear();
				
				Requests.RUNNABLE.executePush(new Runnable() {
					
					@Override
					public void run() {
						// Loads the store form from a raw XML resource and puts the red "not a
						// store" link text into its notStore element before parsing it into a
						// screen.
						final Document xml = SubmitFbLoginHandler.this.getXml(R.raw.form_store_update);
						
						xml.getElementById("notStore").setAttribute("text", "<br/><font color=\""+U.toHtmlColor(Drawables.redPaint.getColor())+"\"><b>click here if you are not a store</b></font>");
						
						U.setContentView(ServerResultParser.parseScreen(xml, null), true);
						
						final TitleFeed tf = (TitleFeed)U.getFeedsScreen().getHeader(); 
						final ActionFeed notStore = (ActionFeed)U.getFeedsScreen().getById("notStore");
						
						// The notStore action's first request parameter becomes a Runnable that
						// resets store_name and user_store locally, then continues to the explore
						// screen.
						notStore.requestParams[0] = new Runnable() {
							
							@Override
							public void run() {
								Type.getVariable("store_name").clear();
								Type.getVariable("user_store").value = "no";
								
								U.setContentView(ServerResultParser.parseScreen(SubmitFbLoginHandler.this.getXml(R.raw.splash), null), true);
								Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
							}
						};
						
						// Replaces the first argument of the header's first right button with the
						// submit logic. An empty store_name shows a prompt, where CLOSE keeps the
						// form open and CONTINUE proceeds as a non-store. A filled name is written
						// to the Parse user along with the location, and the flow then continues
						// to explore.
						tf.rightButtons[0].requestInstance.args[0] = new Runnable() {		
							@Override
							public void run() {
								if (U.emptyStr(Type.getVariable("store_name").value)) {
									PopupDialog.show("Oops!!!", "Please enter a valid store name or press continue if you are not a store", "CLOSE", "CONTINUE", new PopupDialog.PopupDialogListenerWithCancel() {
										@Override
										public void onClick() {
										}
										
										@Override
										public void onCancel() {
											Type.getVariable("store_name").clear();
											Type.getVariable("user_store").value = "no";
											
											U.setContentView(ServerResultParser.parseScreen(SubmitFbLoginHandler.this.getXml(R.raw.splash), null), true);
											Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
										}
									});
								} else{
									if (!U.emptyStr(Type.getVariable("store_name").value)) {
										ParseUser.getCurrentUser().put("name", Type.getVariable("store_name").value.toString());
										ParseUser.getCurrentUser().put("nameLowercase", Type.getVariable("store_name").value.toString().toLowerCase());
									}
									
									if (!U.emptyStr(Type.getVariable("store_location").value)) {
										ParseUser.getCurrentUser().put("forsquareName", Type.getVariable("store_location").value);
									}
									ParseUser.getCurrentUser().put("isStore", true);
									ParseUser.getCurrentUser().saveInBackground();
									
									U.setContentView(ServerResultParser.parseScreen(SubmitFbLoginHandler.this.getXml(R.raw.splash), null), true);
									Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
								}
							}
						};
					}
				});
			}
			
			@Override
			public void onCancel() {
				// Declining skips the form and ends on the same splash-then-explore path as the
				// form's exits.
				SubmitFbLoginHandler.showSplash = false;
				
				U.setContentView(ServerResultParser.parseScreen(SubmitFbLoginHandler.this.getXml(R.raw.splash), null), true);
				Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
			}
		});
	}
}
