/*
 * Decides which photo screen to open, or why none opens, from the current user's state and an
 * optional UserPhoto.Types name in args[0]. The checks run in a fixed order. A NEW_USER request
 * goes straight to the camera without needing a signed-in user. Otherwise a missing user, a banned
 * user, or a store that must first connect PayPal each lead back instead. Only after those checks
 * do EDIT_ITEM and the remaining types open.
 */
package com.quarano.logic.requests.handlers.onclient;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.PayPal;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class CameraScreenHandler extends RequestHandler{

	@Override
	protected void handle(RequestInstance requestInstance) {
		User current = Type.getCurrentUser();		
		// valueOf throws IllegalArgumentException if args[0] is not one of the enum's names.
		if (requestInstance.args.length>0 && 
			UserPhoto.Types.valueOf(requestInstance.args[0].toString())==UserPhoto.Types.NEW_USER) {
			U.setContentView(new CameraScreen(U.getContext(), 0, UserPhoto.Types.NEW_USER), true);
		} else if (current==null) {
			Requests.BACK.execute();
		} else if (current.isBanned) {
			// The handler goes back before showing the popup, and the popup's contact button opens
			// an email redirect.
			Requests.BACK.execute();
			PopupDialog.show("Banned User", "You are banned and unable to perform an action. If you have a question contact ShopBox", "CONTACT", "CLOSE", new PopupDialog.PopupDialogListener() {			
				@Override
				public void onClick() {
					Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL,"support@shopbox.example","Banned User");
					
				}
			});
		} else if (current.isStore && current.gotitCount>=3 && 
				(!current.acceptPayment || U.emptyStr(current.paymentEmail))) {
			Requests.BACK.execute();
			PayPal.enterPaypalEmail("To add more items please connect your store to PayPal and start selling today with ShopBox");
		} else if (requestInstance.args.length>0 && 
				UserPhoto.Types.valueOf(requestInstance.args[0].toString())==UserPhoto.Types.EDIT_ITEM) {
			U.setContentView(new EditPhotoScreen(U.getContext(),0, UserPhoto.Types.EDIT_ITEM));
		} else {
			// Without arguments the camera opens for NEW_ITEM, and any other type name passed in
			// is handed to the camera as is.
			U.setContentView(new CameraScreen(U.getContext(), 0,
					(requestInstance.args.length>0)?
					UserPhoto.Types.valueOf(requestInstance.args[0].toString()):
					UserPhoto.Types.NEW_ITEM),															
					true);
		}
	
	}

}
