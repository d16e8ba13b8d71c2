/*
 * Handles a back request by popping the back stack and re-running the entry beneath it. When
 * nothing is left beneath, it asks before quitting if the popped entry was the home screen, and
 * otherwise opens home.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;

public class BackHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		// This is read before the pop, so the photo check looks at the screen being left, not the
		// screen being returned to.
		final RequestInstance current = BackStack.last();
		// A plain back comes with no args from code and with [""] from an XML button; BACK(false) keeps the photos.
		if ((requestInstance.args.length == 0 || "".equals(requestInstance.args[0])) && current != null && (current.request == Requests.CAMERA_SCREEN || current.request == Requests.ITEM_FORM)) UserPhoto.clear();

		final RequestInstance pop = BackStack.pop();
		final RequestInstance last = BackStack.last();

		if (last == null)
		{
			if (pop != null && pop.request == Requests.HOME_SCREEN)
			{
				PopupDialog.show("Exit", "Are you sure you want to quit?", "YES", "NO", new PopupDialog.PopupDialogListener()
				{
					@Override
					public void onClick()
					{
						U.getActivity().finish();
						System.exit(0);
					}
				});
			}
			else
			{
				Requests.HOME_SCREEN.execute();
			}
		}
		else
		{
			// executeIgnorePush re-runs the previous request without pushing it again, so the
			// stack does not grow by one on each back.
			last.executeIgnorePush();
			U.invalidate();
		}
	}
}
