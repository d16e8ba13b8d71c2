/*
 * Restarts navigation: clears the screen cache and back stack, makes this request the stack's only
 * entry, reinitializes Type, and then shows a new FirstScreen.
 */
package com.quarano.logic.requests.handlers.onclient;

import com.quarano.U;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.types.Type;

public class FirstScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		
		ScreenCache.clear();
		BackStack.clear();
		BackStack.push(requestInstance);
		Type.init();
		U.setContentView(new FirstScreen(U.getContext()), true);
	}
}
