/*
 * Logs the user out. It shows a loading dialog, resets static flags on the background
 * variable-update handlers, and then sends the logout request. callback parses the server objects
 * only on SUCCESSED but executes FIRST_SCREEN in every case, so a failed logout still returns to
 * the first screen.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackground2Handler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackgroundHandler;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitLogoutHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		LoadingDialog.show("Logging out...");
		// These flags are reset before the request is sent, so they already read false when
		// callback runs.
		UpdateVariablesBackgroundHandler.sent = false;
		UpdateVariablesBackground2Handler.sent = false;
		UpdateVariablesBackgroundHandler.done = false;
		ServerRequests.SUBMIT_LOGOUT.handle(requestInstance);
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		Document d = U.xml.parse(serverResult);
		if (ServerResultParser.getResultType(d) == ServerResultParser.Types.SUCCESSED) {
			// sync result
			ServerResultParser.parseObjects(d);
		}

		Requests.FIRST_SCREEN.execute();
	}
}
