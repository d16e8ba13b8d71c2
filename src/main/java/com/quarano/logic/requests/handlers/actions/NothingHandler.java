/*
 * Handles a request by doing nothing, so executing it has no effect.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class NothingHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{}
}
