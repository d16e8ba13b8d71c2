/*
 * Asks the user to confirm deleting a store offer and, on the dialog's listener click, shows a
 * loading dialog and sends the delete request through ServerRequests with the same request
 * instance. When the server answers, callback parses the reply as XML, hands it to
 * ServerResultParser.parseObjects and then runs a full refresh.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitStoreDeleteOfferHandler extends RequestHandler {

    @Override
    protected void handle(final RequestInstance requestInstance) {
        // Nothing is sent from handle itself; the request only leaves from inside the listener's
        // onClick.
        PopupDialog.show("Delete Offer", "Are you sure you want delete the offer?", "YES", "NO", new PopupDialog.PopupDialogListener() {
            @Override
            public void onClick() {
                LoadingDialog.show("Deleteing offer...");
                ServerRequests.SUBMIT_DELETE_STORE_OFFER.handle(requestInstance);
            }
        });
    }

    @Override
    public void callback(RequestInstance requestInstance, String serverResult) {
        Document d = U.xml.parse(serverResult);
        ServerResultParser.parseObjects(d);
        // The refresh runs whatever result type the reply carries, unlike the want handler, which
        // checks for success first.
        Requests.REFRESH.execute();
    }
}
