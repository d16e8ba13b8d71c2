/*
 * Shows the login screen by parsing the bundled login form XML into a screen and setting it as the
 * current content.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;

public class LoginFormHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_login), null), true);
	}
}
