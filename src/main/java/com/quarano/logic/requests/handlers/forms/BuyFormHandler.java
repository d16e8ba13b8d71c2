/*
 * Drives a multi-step purchase through one shared RequestInstance whose args act as state. args[0]
 * is the item id, args[1] the step, args[2..16] the order fields and args[17] the checkout mode,
 * so args needs at least 18 slots. Step 0 shows the buy feed and loads it from the server. A
 * button press moves to step 1 and either starts a PayPal library checkout, whose result arrives
 * through onActivityResult, or sends the order and opens the in-app PayPal screen with the
 * returned order id. On success, congratulations shows a final screen and loads it as step 3.
 */
package com.quarano.logic.requests.handlers.forms;

import android.app.Activity;
import android.content.Intent;

import com.quarano.GOTit;
import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.feeds.BuyFeedView;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.PayPal;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.BuyFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackgroundHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Property;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class BuyFormHandler extends RequestHandler
{

	/**
	 * Shared by handle, submit, both callbacks and onActivityResult; each handle call replaces it,
	 * so only one buy flow is tracked at a time.
	 */
	private static RequestInstance lastRequestInstance;
	/**
	 * Set in step 1 of callback and read by congratulations for the store name.
	 */
	public static Item lastItem;
	/**
	 * Handed to the BuyFeed, cleared each time the form opens in step 0, and sent as args[16].
	 */
	private static final Map<String, Property> propertiesSelections = new HashMap<String, Property>();

	@Override
	protected void handle(final RequestInstance requestInstance)
	{

		// Set and saved on every call, whatever the step.
		Type.getVariable("tutorial_pressed_buy").value = "true";
		Type.getVariable("tutorial_pressed_buy").save();

		lastRequestInstance = requestInstance;
		final Item item = Type.getItem(requestInstance.args[0].toString());
		// Only step 0 builds the screen; later steps only rebind lastRequestInstance.
		if (getState() == 0)
		{
			propertiesSelections.clear();
			// The first button selects the PayPal library checkout (MPL true) and the second the
			// in-app PayPal screen (false); both move to step 1 and submit.
			U.setContentView(new FeedsScreen(U.getContext(), null, Arrays.<Feed> asList(new BuyFeed(item, propertiesSelections, new Runnable()
			{
				@Override
				public void run()
				{
					setMpl(true);
					U.clickSound();
					setState(1);
					submit();
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
					setMpl(false);
					U.clickSound();
					setState(1);
					submit();
				}
			})), null, false));
			U.runOnExecutorThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The form request is sent only after UpdateVariablesBackgroundHandler reports
					// done, polling every 50 ms on the executor thread so the UI thread is not
					// blocked.
					while (UpdateVariablesBackgroundHandler.done == false)
					{
						U.sleep(50);
					}
					ServerRequests.BUY_FORM.handle(lastRequestInstance);
				}
			});
			// Saved so that step 0 of callback can reach the BuyFeedView inside this screen.
			requestInstance.view = U.getContentView();
		}
	}

	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult)
	{
		// Objects are parsed before the switch, so item and user data are updated for every step.
		ServerResultParser.parseObjects(U.xml.parse(serverResult));
		switch (getState())
		{
			case 0:
				((BuyFeedView) ((FeedsScreen) requestInstance.view).getFeeds().get(0).getView(U.getContext())).onFinishLoad();
				break;
			case 1:
				lastItem = Type.getItem(requestInstance.args[0].toString());
				if (isMpl())
				{
					// remove the buy form entries from the back stack
					while (BackStack.last().request == Requests.BUY_FORM)
						Requests.BACK.execute();

					congratulations(requestInstance);
				}
				else
				{
					final User store = Type.getUser(lastItem.userId);
					// For a result containing orderId="A17", the first indexOf finds the name, the
					// second finds the opening quote, and the substring up to the next quote gives
					// "A17".
					int index = serverResult.indexOf("orderId");
					index = serverResult.indexOf('"', index);
					final String orderId = serverResult.substring(index + 1, serverResult.indexOf('"', index + 1));
					// The amount is the active price plus order_delivery_cost parsed as a float.
					final PayPal payPal = new PayPal(U.getContext(), store.paymentEmail, store.name, lastItem.name, "ILS", lastItem.getActivePrice() + U.parseFloat(Type.getVariable("order_delivery_cost").value),
							orderId);
					U.setContentView(payPal);
				}
				break;
			case 2:
				congratulations(requestInstance);
				break;
			case 3:
				ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
				break;
		}
	}

	private void submit()
	{
		final Item item = Type.getItem(lastRequestInstance.args[0].toString());
		// A user buying their own item is sent back with a popup, and no payment starts.
		if (Type.getCurrentUser().id.equals(item.userId))
		{
			Requests.BACK.execute();
			PopupDialog.show("Oops...", "You cannot buy your own item", "OK");
		}
		else
		{
			final User store = Type.getUser(item.userId);
			LoadingDialog.show("Opening PayPal...");
			U.runOnExecutorThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The body runs on the UI thread only after the executor task posts it, so
					// submit returns before the checkout starts.
					U.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (isMpl())
							{
								final PayPalPayment payment = new PayPalPayment();
								// String.valueOf keeps the decimal text of each float: price 10.5
								// and delivery cost "3" give new BigDecimal("10.5") + new
								// BigDecimal("3.0") = 13.5.
								payment.setSubtotal(new BigDecimal(String.valueOf(item.getActivePrice())).add(new BigDecimal(String.valueOf(U.parseFloat(Type.getVariable("order_delivery_cost").value)))));
								payment.setCurrencyType("ILS");
								payment.setRecipient(store.paymentEmail);
								payment.setMerchantName(store.name);
								payment.setMemo(item.name);

								com.paypal.android.MEP.PayPal paypal = com.paypal.android.MEP.PayPal.getInstance();
								// The library instance is created once and reused on later
								// purchases.
								if (paypal == null)
									paypal = com.paypal.android.MEP.PayPal.initWithAppID(U.getContext(), "YOUR_PAYPAL_APP_ID", 1);
								Intent paypalIntent = paypal.checkout(payment, U.getContext());
								// The checkout result comes back under GOTit.REQUEST_CODE_PAYPAL.
								U.getActivity().startActivityForResult(paypalIntent, GOTit.REQUEST_CODE_PAYPAL);
							}
							else
							{
								LoadingDialog.show("Opening Paypal...");
								lastRequestInstance.args[2] = Type.getItem(lastRequestInstance.args[0].toString()).getActivePrice();
								lastRequestInstance.args[3] = Type.getVariable("order_first_name").value;
								lastRequestInstance.args[4] = Type.getVariable("order_last_name").value;
								lastRequestInstance.args[5] = Type.getVariable("order_email").value;
								lastRequestInstance.args[6] = Type.getVariable("order_phone").value;
								lastRequestInstance.args[7] = Type.getVariable("order_delivery_type").value;
								lastRequestInstance.args[8] = Type.getVariable("order_delivery_cost").value;
								lastRequestInstance.args[9] = Type.getVariable("order_street").value;
								// A null house number or apartment is sent as "", and any other
								// value as its string form.
								lastRequestInstance.args[10] = (Type.getVariable("order_no").value == null ? "" : "" + Type.getVariable("order_no").value);
								lastRequestInstance.args[11] = (Type.getVariable("order_apt").value == null ? "" : "" + Type.getVariable("order_apt").value);
								lastRequestInstance.args[12] = Type.getVariable("order_city").value;
								lastRequestInstance.args[13] = Type.getVariable("order_country").value;
								lastRequestInstance.args[14] = Type.getVariable("order_zip").value;
								lastRequestInstance.args[15] = Type.getVariable("order_comment").value;
								// values() is a view of the selection map, not a copy.
								lastRequestInstance.args[16] = propertiesSelections.values();

								ServerRequests.BUY_FORM.handle(lastRequestInstance);
								// The cached orders and home screens are dropped after the order
								// is sent.
								ScreenCache.remove(Requests.ORDERS_SCREEN);
								ScreenCache.remove(Requests.HOME_SCREEN);
							}
						}
					});
				}
			});
		}
	}

	private void congratulations(final RequestInstance requestInstance)
	{
		// BACK pops the top entry and re-runs the one below, so pushing home twice makes back from
		// this screen land on home.
		BackStack.clear();
		BackStack.push(Requests.HOME_SCREEN.create());
		BackStack.push(Requests.HOME_SCREEN.create());

		final User store = Type.getUser(lastItem.userId);
		final Document document = getXml(R.raw.screen_congratulations);
		document.getElementById("text").setAttribute("text", "<br/><br/><br/>Your payment to " + store.name + " was sent successfully<br/><br/>");
		U.setContentView(ServerResultParser.parseScreen(document, null), true);
		((ActionFeed) U.getFeedsScreen().getFooter()).requestParams[0] = new Runnable()
		{
			@Override
			public void run()
			{
				Requests.ORDERS_SCREEN.execute();
			}
		};
		// Step 3 is set before the request is sent, so callback parses the response into the
		// congratulations view saved next.
		setState(3);
		lastRequestInstance.view = U.getContentView();
		ServerRequests.BUY_FORM.handle(lastRequestInstance);
	}

	/**
	 * Steps used here are 0 (form), 1 (order) and 3 (congratulations); callback also handles 2.
	 */
	private void setState(final int state)
	{
		lastRequestInstance.args[1] = state;
	}

	private int getState()
	{
		return U.parseInt(lastRequestInstance.args[1]);
	}

	/**
	 * args[17] is true for the PayPal library checkout and false for the in-app PayPal screen.
	 */
	private void setMpl(final boolean b)
	{
		lastRequestInstance.args[17] = b;
	}

	private boolean isMpl()
	{
		return U.parseBoolean(lastRequestInstance.args[17]);
	}

	/**
	 * Handles a PayPal checkout result code. On success it fills the order fields and sends the
	 * order in step 1; cancel or failure goes back, and failure also shows a popup.
	 */
	public static void onActivityResult(final int resultCode, final Intent data)
	{
		LoadingDialog.hide();
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				LoadingDialog.show("Ordering...");

				data.getStringExtra("com.paypal.android.PAY_KEY");
				// These are the same order fields as the non-MPL branch of submit, except that
				// order_no and order_apt are passed as stored, including null.
				lastRequestInstance.args[2] = Type.getItem(lastRequestInstance.args[0].toString()).getActivePrice();
				lastRequestInstance.args[3] = Type.getVariable("order_first_name").value;
				lastRequestInstance.args[4] = Type.getVariable("order_last_name").value;
				lastRequestInstance.args[5] = Type.getVariable("order_email").value;
				lastRequestInstance.args[6] = Type.getVariable("order_phone").value;
				lastRequestInstance.args[7] = Type.getVariable("order_delivery_type").value;
				lastRequestInstance.args[8] = Type.getVariable("order_delivery_cost").value;
				lastRequestInstance.args[9] = Type.getVariable("order_street").value;
				lastRequestInstance.args[10] = Type.getVariable("order_no").value;
				lastRequestInstance.args[11] = Type.getVariable("order_apt").value;
				lastRequestInstance.args[12] = Type.getVariable("order_city").value;
				lastRequestInstance.args[13] = Type.getVariable("order_country").value;
				lastRequestInstance.args[14] = Type.getVariable("order_zip").value;
				lastRequestInstance.args[15] = Type.getVariable("order_comment").value;
				lastRequestInstance.args[16] = propertiesSelections.values();

				ServerRequests.BUY_FORM.handle(lastRequestInstance);
				ScreenCache.remove(Requests.ORDERS_SCREEN);
				ScreenCache.remove(Requests.HOME_SCREEN);
				break;
			case Activity.RESULT_CANCELED:
				Requests.BACK.execute();
				System.out.println("canceled");
				break;
			case PayPalActivity.RESULT_FAILURE:
				data.getStringExtra("com.paypal.android.ERROR_ID");
				data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				System.out.println("failure");
				Requests.BACK.execute();
				PopupDialog.show("Order Failed", "Please try again", "OK");
				break;
		}
	}
}
