/*
 * Runs the Runnable in args[0] on the calling thread; any other first argument throws
 * ClassCastException.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class RunnableHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		((Runnable) requestInstance.args[0]).run();
	}
}
