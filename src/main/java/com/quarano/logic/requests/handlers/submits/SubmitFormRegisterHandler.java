/*
 * Validates and submits the registration form, then on success starts the user on the explore
 * screen with home beneath it. handle checks username, password, email and name in that order,
 * stopping at the first failure with a popup, and fills args 0 to 9 from form variables and the
 * first user photo. A failed result shows the server's own message.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormRegisterHandler extends RequestHandler {
    @Override
    protected void handle(final RequestInstance ins) {
        if (!Type.getVariable("username").value.toString().matches("[a-zA-Z]+[0-9a-zA-Z_\\.]{4,}"))
            PopupDialog.show("Oops!!!", "Username should be at least 5 characters", "OK");

        else if (!Type.getVariable("password").value.toString().matches("^.{4,8}$"))
            PopupDialog.show("Oops!!!", "Password should be between 4 and 8 characters", "OK");

        else if (!Type
                .getVariable("email").value.toString().matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$"))
            PopupDialog.show("Oops!!!", "Please enter a valid mail address", "OK");

        else {

            // A non-empty store name replaces full_name in the shared variables, so the length
            // check and args 3 both use the store name.
            if (Type.getVariable("store_name").value.toString().length() > 0) {
                Type.getVariable("full_name").value = Type
                        .getVariable("store_name").value;
            }

            // Five characters is the minimum, so a store name of Shop fails here after being
            // copied in.
            if (Type.getVariable("full_name").value.toString().length() < 5)
                PopupDialog.show("Oops!!!", "Your name should be at least 5 characters", "OK");
            else {
                LoadingDialog.show("Registering...");
                ins.args[0] = Type.getVariable("username").value;
                ins.args[1] = Type.getVariable("password").value;
                ins.args[2] = Type.getVariable("email").value;
                ins.args[3] = Type.getVariable("full_name").value;
                ins.args[4] = Type.getVariable("phone").value;
                ins.args[5] = U.parseDate(Type.getVariable("birthday").value.toString());
                ins.args[6] = Type.getVariable("gender").value;
                ins.args[7] = Type.getVariable("user_store").value.toString().toLowerCase()
                        .equals("yes");
                ins.args[8] = Type.getVariable("store_location").value;
                // Only the first photo is sent, as bytes, or null when there is none.
                ins.args[9] = UserPhoto.get(0) != null ? UserPhoto.get(0).getBytes() : null;

                ServerRequests.SUBMIT_FORM_REGISTER.handle(ins);
            }
        }
    }

    @Override
    public void callback(RequestInstance ins, String response) {
        Document resultXml = U.xml.parse(response);

        if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED) {
            ServerResultParser.parseObjects(resultXml);

            // Clearing and then pushing home means BACK from the explore screen leads to home
            // rather than to the registration form.
            BackStack.clear();
            BackStack.push(Requests.HOME_SCREEN.create());
            Requests.EXPLORE_SCREEN.execute();
        } else {
            PopupDialog.show("Oops!", ServerResultParser.getResultMessage(resultXml), "OK");
        }
    }
}
