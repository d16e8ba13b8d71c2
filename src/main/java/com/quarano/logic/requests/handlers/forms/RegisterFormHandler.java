/*
 * Drives registration as a sequence of steps selected by the integer in args[0]. Step 0 clears the
 * photo and store name, goes back and re-issues the request as step 1. Step 1 shows the first
 * page. Step 2 validates the username, password and email, then shows the store or user second
 * page. Step 3 shows the third page with a link for non-stores. Step 4 checks the store name
 * before submitting. Any other value does nothing.
 */
package com.quarano.logic.requests.handlers.forms;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;

import org.w3c.dom.Document;

public class RegisterFormHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		final int state = U.parseInt(requestInstance.args[0]);
		switch (state) {
		case 0:
			UserPhoto.clear();
			Type.getVariable("store_name").clear();
			Requests.BACK.execute();
			Requests.REGISTER_FORM.execute(1);
			break;
		case 1:
			U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_register_1), null), true);
			break;
		case 2:
			// matches() covers the whole string: a letter, then at least four letters, digits,
			// underscores or dots, so at least five characters; "abc_1" passes and "ab12" fails.
			if (!Type.getVariable("username").value.toString().matches("[a-zA-Z]+[0-9a-zA-Z_\\.]{4,}")) {
				PopupDialog.show("Oops!!!", "Username should be at least 5 characters", "OK");
				// Every failed check shows a dialog and goes back, and later checks are not run.
				Requests.BACK.execute();
			} else if (!Type.getVariable("password").value.toString().matches("^.{4,8}$")) {
				PopupDialog.show("Oops!!!", "Password should be between 4 and 8 characters", "OK");
				Requests.BACK.execute();
			} else if (!Type.getVariable("email").value.toString().matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$")) {
				PopupDialog.show("Oops!!!", "Please enter a valid mail address", "OK");
				Requests.BACK.execute();
			} else {
				if (Type.getVariable("user_store").value.toString().toLowerCase().equals("yes")) {
					U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_register_2_store), null), true);
				} else {
					U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.form_register_2), null), true);
				}
			}
			break;
		case 3:
			Document dom = getXml(R.raw.form_register_3);
			// The link text is HTML, coloured with the red paint's colour.
			dom.getElementById("notStore").setAttribute("text", "<br/><font color=\"" + U.toHtmlColor(Drawables.redPaint.getColor()) + "\"><b>click here if you are not a store</b></font>");
			U.setContentView(ServerResultParser.parseScreen(dom, null), true);
			// The feed is looked up on the screen just set, so this must follow setContentView.
			ActionFeed f = (ActionFeed) U.getFeedsScreen().getById("notStore");
			// The link's first request parameter becomes an action that drops store status and
			// submits the registration as a plain user.
			f.requestParams[0] = new Runnable() {
				public void run() {
					Type.getVariable("store_name").clear();
					Type.getVariable("user_store").value = "no";
					Requests.SUBMIT_FORM_REGISTER.execute();
				}
			};
			break;
		case 4:
			Requests.BACK.execute();
			// An empty store name opens a dialog; its cancel path registers as a non-store and
			// submits, and its click path does nothing, so the user can try again.
			if (U.emptyStr(Type.getVariable("store_name").value)) {
				PopupDialog.show("Oops!!!", "Please enter a valid store name or press continue if you are not a store", "CLOSE", "CONTINUE", new PopupDialog.PopupDialogListenerWithCancel() {
					public void onCancel() {
						Type.getVariable("store_name").clear();
						Type.getVariable("user_store").value = "no";
						Requests.SUBMIT_FORM_REGISTER.execute();
					}
					public void onClick() {
					}
				});
			} else {
				Requests.SUBMIT_FORM_REGISTER.execute();
			}
			break;
		}
	}
}
