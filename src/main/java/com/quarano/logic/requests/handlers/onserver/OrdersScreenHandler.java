/*
 * Shows the orders tab. A two-argument request is rebuilt from the stored tab and filter, and the
 * loader depends on store status and tab. Other lengths reuse the current view. A store that does
 * not yet accept payments is first sent through a dialog chain: enter an email, validate its
 * format, confirm it by typing it again. On a match the chain stores the email on the local user,
 * in variables and on the ParseUser, then reopens this screen. A bad format or a mismatch restarts
 * the chain from the first prompt.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.text.InputType;
import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;
import com.parse.ParseUser;

public class OrdersScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		if (request.args.length == 2)
		{
			// The tab and filter pair works as on the news tab: the filter becomes 0 whenever
			// tab_orders is 0.
			request = request.request.create(Type.getVariable("tab_orders").value,
			    U.parseInt(Type.getVariable("tab_orders").value) == 0 ? Integer.valueOf(0) : Type.getVariable(
			        "tab_orders_filter").value);
			
			User current = Type.getCurrentUser();
			// The back-stack entry is popped and the email prompt opened, but execution continues,
			// so the cache lookup and loader below still run underneath the dialog.
			if (current.isStore && !current.acceptPayment)
			{
				BackStack.pop();
				enterPaypalEmail();
			}
			View view = ScreenCache.get(request);
			if (view == null)
			{
				// Stores get a separate loader for tab 0 and for the filtered tabs, while other
				// users get one loader for every tab.
				if (current.isStore)
				{
					if (U.parseInt(Type.getVariable("tab_orders").value) == 0)
						U.setContentView(
						    ServerResultParser.parseScreen(getXml(R.raw.loader_orders_store), null), true);
					else
						U.setContentView(
						    ServerResultParser.parseScreen(getXml(R.raw.loader_orders_store_filter), null), true);
				}
				else
					U
					    .setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_orders_user), null), true);
				request.view = U.getContentView();
				ServerRequests.ORDERS_SCREEN.handle(request);
			}
			else
				U.setContentView(view, true);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.ORDERS_SCREEN.handle(request);
		}
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		if (request.view == U.getContentView())
			U.setContentView(view);
	}
	
	/**
	 * Each retry calls this method again from the error popup's listener, so the chain repeats
	 * until the user cancels or confirms a matching email.
	 */
	private void enterPaypalEmail()
	{
		PopupDialog.show(
		    "Conected Your Store With Paypal",
		    "Use Paypal to start selling items you share in GOTit\n\nEnter the email address used with your Paypal account",
		    "OK", "CANCEL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		    new PopupDialog.InputPopupDialogListener()
		    {
			    @Override
			    public void onClick(String email)
			    {
				    // A null email does nothing, ending the chain.
				    if (email != null)
				    {
					    // The pattern accepts word characters, dots and hyphens, then an @, one or
					    // more dot-terminated labels, and a final part of 2 to 4 word or hyphen
					    // characters.
					    if (!email.matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$"))
						    PopupDialog.show("Oops!!!", "Please enter a valid mail address", "OK",
						        new PopupDialog.PopupDialogListener()
						        {
							        @Override
							        public void onClick()
							        {
								        enterPaypalEmail();
							        }
						        });
					    else
						    confirmPaypalEmail(email);
				    }
			    }
		    });
	}
	
	private void confirmPaypalEmail(final String email)
	{
		PopupDialog.show("Conected Your Store With Paypal", "Please Confirm your email", "OK", "CANCEL",
		    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new PopupDialog.InputPopupDialogListener()
		    {
			    @Override
			    public void onClick(String email2)
			    {
				    // The second entry must equal the first exactly, including case and spaces.
				    if (email.equals(email2))
				    {
					    User current = Type.getCurrentUser();
					    // The local user and the variables are updated before the background save,
					    // so the app reflects the change whether or not the save succeeds.
					    current.acceptPayment = true;
					    current.paymentEmail = email;
					    Type.getVariable("user_payment").value = "yes";
					    Type.getVariable("payment_email").value = email;
					    ParseUser.getCurrentUser().put("acceptPayPalPayment", true);
					    ParseUser.getCurrentUser().put("payPalEmail", email);
					    ParseUser.getCurrentUser().saveInBackground();
					    PopupDialog.show("Conected Your Store With Paypal",
					        "You successfully connected your store with Paypal", "OK", new PopupDialog.PopupDialogListener()
					        {
						        @Override
						        public void onClick()
						        {
							        // Reopening the orders screen runs handle again, and
							        // acceptPayment is now true, so the prompt is skipped.
							        Requests.ORDERS_SCREEN.execute();
						        }
					        });
				    }
				    else
					    PopupDialog.show("Oops!!!", "Your email don't match, please retry", "OK",
					        new PopupDialog.PopupDialogListener()
					        {
						        @Override
						        public void onClick()
						        {
							        enterPaypalEmail();
						        }
					        });
			    }
		    });
	}
}
