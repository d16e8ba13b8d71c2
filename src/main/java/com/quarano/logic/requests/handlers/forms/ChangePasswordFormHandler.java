/*
 * Clears the old, new and confirm password variables, then shows the change-password form, so no
 * earlier input appears in it.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;

public class ChangePasswordFormHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		Type.getVariable("old_password").clear();
		Type.getVariable("new_password").clear();
		Type.getVariable("confirm_password").clear();
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_change_password), null), true);
	}

}
