/*
 * Asks for an email address in an input dialog and, if one is entered, has Parse send a password
 * reset mail in the background. A success or "not found" message appears when the callback
 * returns. Any exception is reported as an unknown email address.
 */
package com.quarano.logic.requests.handlers.submits;

import android.text.InputType;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class SubmitForgotPasswordHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		// The input type adds the email-address variation to the text class, so the field is
		// configured for email entry.
		PopupDialog.show("Password Recovery", "Please enter your email address", "OK", "CANCEL", InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new PopupDialog.InputPopupDialogListener() {
			@Override
			public void onClick(final String input) {
				// An empty entry sends nothing and shows no message.
				if (!U.emptyStr(input)) {
					LoadingDialog.show("Sending...");
					ParseUser.requestPasswordResetInBackground(input, new RequestPasswordResetCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								PopupDialog.show("Password Recovery", "A mail with password reset instructions was sent to your email", "OK");
							} else {
								PopupDialog.show("Password Recovery", "Sorry, we couldn't find your email address in the system", "OK");
							}
						}
					});
				}
			}
		});
	}
}
