/*
 * Toggles the user's want mark on an item optimistically. The cached Item flips its want flag and
 * count at once, the request goes out, and the view is invalidated before any reply arrives. The
 * cached wanters list for that item is dropped so that it is loaded again. Just after a want, the
 * user may be invited to offer a price, depending on the tutorial, offer and ask_offer checks. The
 * server reply is merged only when it reports success.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.screens.Tutorials;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;

import org.w3c.dom.Document;

public class SubmitWantHandler extends RequestHandler {

    @Override
    protected void handle(RequestInstance requestInstance) {
        final Item item = Type.getItem(requestInstance.args[0].toString());
        // args[1] carries the state before the toggle: an item with want true sends true and is
        // then set to false with wantCount one lower.
        requestInstance.args[1] = item.want;
        if (item.want) {
            item.want = false;
            item.wantCount--;
        } else {
            item.want = true;
            item.wantCount++;
        }
        // Removing the cached users screen forces the wanters list to reload with the new count.
        ScreenCache.remove(Requests.USERS_SCREEN, item.id, UsersScreenHandler.Types.WANTERS);
        ServerRequests.SUBMIT_WANT.handle(requestInstance);
        U.invalidate();
        // Short-circuiting means the tutorial check runs only after a want, and a true result from
        // it skips the prompt. A minimum offer price of 0 also skips it.
        if (item.want && !Tutorials.showHomeWantTutorialIfNeed() && !item.offered && U.parseFloat(item.offerMinPrice) > 0.0F && U.parseBoolean(Type.getVariable("ask_offer").value)) {
            PopupDialog.show("Would you like to offer a price for this item?", new String[] { "Offer it", "No, thanks", "No, don't ask me again" }, new PopupDialog.OptionsPopupDialogListener() {
                @Override
                public void onClick(int i) {
                    // Index 1 ("No, thanks") has no case, so it does nothing and the prompt can
                    // appear on the next want.
                    switch (i) {
                    case 0:
                        Requests.USER_OFFER_FORM.execute(item.sourceItemId);
                        break;
                    case 2:
                        // Saving the variable keeps ask_offer false, so the last test in the
                        // condition above fails on later wants.
                        Type.getVariable("ask_offer").value = false;
                        Type.getVariable("ask_offer").save();
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void callback(RequestInstance requestInstance, String serverResult) {
        Document d = U.xml.parse(serverResult);
        // On any other result, the optimistic change made in handle stays as it is.
        if (ServerResultParser.getResultType(d) == ServerResultParser.Types.SUCCESSED) {
            ServerResultParser.parseObjects(d);
            U.invalidate();
        }
    }
}
