/*
 * Stores a value into a named variable and goes back: args[0] names the variable and the string
 * form of args[1] becomes its value. Nothing is sent to the server.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

public class SubmitLocationHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Type.getVariable(requestInstance.args[0].toString()).value = requestInstance.args[1]
				.toString();
		Requests.BACK.execute();	}
}
