/*
 * Validates and submits the profile edit form. handle checks username and email patterns, copies
 * the form into args 0 to 12 and sends it, but when the payment email differs from the stored one
 * it first asks the user to retype it and sends only on a match. callback parses returned objects
 * and goes back on success.
 */
package com.quarano.logic.requests.handlers.submits;

import android.text.InputType;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormProfileHandler extends RequestHandler {
    @Override
    protected void handle(final RequestInstance ins) {
        // The username must start with a letter followed by at least four letters, digits,
        // underscores or dots, so five characters is the minimum: abc12 passes, ab12 and 1abcd
        // fail.
        if (!Type.getVariable("username").value.toString().matches("[a-zA-Z]+[0-9a-zA-Z_\\.]{4,}"))
            PopupDialog.show("Oops!!!", "Username should be at least 5 characters", "OK");

        else if (!Type
                .getVariable("email").value.toString().matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$"))
            PopupDialog.show("Oops!!!", "Please enter a valid mail address", "OK");

        else {
            LoadingDialog.show("Updating profile...");
            ins.args[0] = Type.getVariable("username").value;
            ins.args[1] = Type.getVariable("email").value;
            ins.args[2] = Type.getVariable("full_name").value;
            ins.args[3] = Type.getVariable("phone").value;
            // A null birthday is sent as null rather than parsed.
            ins.args[4] = Type.getVariable("birthday").value == null ? null
                    : U.parseDate(Type.getVariable("birthday").value.toString());
            ins.args[5] = Type.getVariable("gender").value;
            // Yes/no choices are sent as booleans, compared case-insensitively, so YES gives true
            // and anything else false.
            ins.args[6] = Type.getVariable("user_store").value.toString().toLowerCase().equals("yes");
            ins.args[7] = Type.getVariable("store_location").value;
            ins.args[8] = Type.getVariable("website").value;
            ins.args[9] = Type.getVariable("user_payment").value.toString().toLowerCase().equals("yes");
            ins.args[10] = Type.getVariable("payment_email").value;
            ins.args[11] = Type.getVariable("info").value;
            ins.args[12] = UserPhoto.getPojos();
            final User current = Type.getCurrentUser();

            // Confirmation is asked only when both the form and the stored payment email are set
            // and differ; with no stored value it is skipped.
            if (Type.getVariable("payment_email").value != null && current.paymentEmail != null
                    && !current.paymentEmail.equals(Type.getVariable("payment_email").value)) {
                PopupDialog.show("Conected Your Store With Paypal", "Please Confirm your payment email", "OK",
                        "CANCEL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        new PopupDialog.InputPopupDialogListener() {
                            @Override
                            public void onClick(String input) {
                                // A mismatched retype shows an error and sends nothing; a match
                                // drops the current user's cached profile screen so it is rebuilt,
                                // then sends the request.
                                if (!Type.getVariable("payment_email").value.equals(input))
                                    PopupDialog.show("Oops!!!", "Your email don't match",
                                            "CLOSE");
                                else {
                                    LoadingDialog.show("Updating profile...");
                                    ScreenCache.remove(Requests.PROFILE_SCREEN, Type.getCurrentUser().id);
                                    ServerRequests.SUBMIT_FORM_PROFILE.handle(ins);
                                }
                            }
                        });
            } else {
                ServerRequests.SUBMIT_FORM_PROFILE.handle(ins);
                ScreenCache.remove(Requests.PROFILE_SCREEN, Type.getCurrentUser().id);
            }
        }
    }

    @Override
    public void callback(RequestInstance ins, String response) {
        Document resultXml = U.xml.parse(response);

        if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED) {
            ServerResultParser.parseObjects(resultXml);
            Requests.BACK.execute();
        } else {
            PopupDialog.show("Oops!", "Problems during update profile", "OK");
        }
    }
}
