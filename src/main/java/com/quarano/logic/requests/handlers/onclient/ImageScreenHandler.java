/*
 * Shows an ImageScreen for the string array passed in args[0]; any other argument type fails the
 * cast with a ClassCastException.
 */
package com.quarano.logic.requests.handlers.onclient;

import com.quarano.U;
import com.quarano.gui.screens.ImageScreen;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class ImageScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		U.setContentView(new ImageScreen(U.getContext(), 
				(String[])requestInstance.args[0]), true);
	}

}
