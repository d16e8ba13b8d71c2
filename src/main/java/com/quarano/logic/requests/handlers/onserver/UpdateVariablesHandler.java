package com.quarano.logic.requests.handlers.onserver;


import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class UpdateVariablesHandler extends RequestHandler {

    @Override
    protected void handle(RequestInstance request) {
        // With no user to sync (a link or push start while logged out) the first screen opens.
        if (!Users.isLoggedin() || Users.getCurrent().getObjectId() == null) {
            Requests.FIRST_SCREEN.execute();
            return;
        }
        // Show loader screen
        Document loader = getXml(R.raw.splash);
        U.setContentView(ServerResultParser.parseScreen(loader, null), true);

        // args[0] must be the RequestInstance to run once variables arrive; the callback casts it.
        ServerRequests.UPDATE_VARIABLES.handle(request);
        RequestInstance returnRequest = (RequestInstance) request.args[0];
        showSplash = false;
    }

    @Override
    public void callback(RequestInstance request, String result) {
        Document document = U.xml.parse(result);

        // Parse results
        ServerResultParser.parseObjects(document);

        // Copy the current user's values into variables
        final User currentUser = Type.getCurrentUser();

        Type.getVariable("username").value = currentUser.username;
        Type.getVariable("email").value = currentUser.email;
        Type.getVariable("full_name").value = currentUser.name;
        Type.getVariable("phone").value = currentUser.phone;
        Type.getVariable("birthday").value = U.formatDate(currentUser.birthday);
        // Booleans become the strings "male"/"female" and "yes"/"no" that the screens compare
        // against.
        Type.getVariable("gender").value = currentUser.gender ? "male" : "female";
        Type.getVariable("user_store").value = currentUser.isStore ? "yes" : "no";
        Type.getVariable("store_location").value = currentUser.storeLocation;
        Type.getVariable("info").value = currentUser.info;
        Type.getVariable("website").value = currentUser.website;
        Type.getVariable("user_payment").value = currentUser.acceptPayment ? "yes" : "no";
        Type.getVariable("payment_email").value = currentUser.paymentEmail;

        // Update fbids
        if (U.parseBoolean(Type.getVariable("fb_linked").value))
            U.runOnExecutorThread(new Runnable() {
                @Override
                public void run() {
                    Requests.UPDATE_FBIDS.execute();
                }
            });

        // Execute the return request
        RequestInstance returnRequest = (RequestInstance) request.args[0];
        // Put home screen request to the back stack bottom if the return
        // request is other than home screen.
        if (returnRequest.request != Requests.HOME_SCREEN)
            BackStack.push(Requests.HOME_SCREEN.create());
        // Execute the return request
        returnRequest.execute();
    }
}
