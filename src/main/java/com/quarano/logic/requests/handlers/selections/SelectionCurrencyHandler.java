/*
 * Answers a currency selection request with a popup saying that only Israeli Shekel is supported.
 * The class also holds Runnables, and each of them writes a currency symbol into the shared
 * "currency" variable and then executes Requests.REFRESH.
 */
package com.quarano.logic.requests.handlers.selections;

import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class SelectionCurrencyHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance requestInstance)
	{
		PopupDialog.show("Currency Support", "At the moment only Israeli Shekel is supported", "OK");
	}
	
	private static final Runnable ILS = new Runnable()
	{
		@Override
		public void run()
		{
			// The value is written before REFRESH runs, so anything the refresh reads from the
			// "currency" variable already sees the new symbol.
			Type.getVariable("currency").value = "\u20AA";
			Requests.REFRESH.execute();
		}
	};
	private static final Runnable USD = new Runnable()
	{
		@Override
		public void run()
		{
			Type.getVariable("currency").value = "$";
			Requests.REFRESH.execute();
		}
	};
	private static final Runnable EUR = new Runnable()
	{
		@Override
		public void run()
		{
			Type.getVariable("currency").value = "\u20AC";
			Requests.REFRESH.execute();
		}
	};
	private static final Runnable GBP = new Runnable()
	{
		@Override
		public void run()
		{
			Type.getVariable("currency").value = "\u00A3";
			Requests.REFRESH.execute();
		}
	};
	private static final Runnable JPY = new Runnable()
	{
		@Override
		public void run()
		{
			Type.getVariable("currency").value = "\u00A5";
			Requests.REFRESH.execute();
		}
	};
}
