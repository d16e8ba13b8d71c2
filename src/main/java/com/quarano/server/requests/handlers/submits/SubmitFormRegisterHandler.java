/*
 * Registers a new user from the form arguments with fixed country and currency values. The reply
 * is FAILED with a message when registration returns no user or throws, and on success it is
 * filled by UpdateVariablesHandler.updateResult.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.requests.handlers.others.UpdateVariablesHandler;
import com.parse.ParseUser;

import java.util.Date;

public class SubmitFormRegisterHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String username = requestInstance.args[0].toString();
		String password = requestInstance.args[1].toString();
		String email = requestInstance.args[2].toString();
		String full_name = requestInstance.args[3].toString();
		String phone = requestInstance.args[4].toString();
		Date birthday = (Date) requestInstance.args[5];
		String gender = requestInstance.args[6].toString();
		// The store flag must be a Boolean and the photo a byte array. These casts, and the
		// unboxing of the flag, run before the try block, so their exceptions are not turned into
		// a FAILED reply here.
		boolean isStore = (Boolean) requestInstance.args[7];
		String locations = requestInstance.args[8].toString();
		byte[] photos = (byte[]) requestInstance.args[9];

		// These three values are the same for every registration and are not taken from the
		// request.
		String countryname = "IL";
		String currencyname = "ILS";
		String currencysymbol = "₪";
		ServerResult.Types resultType = ServerResult.Types.SUCCESSED;
    	ServerResult serverResult = new ServerResult();
   		try {
   			ParseUser user = Users.register(username, password, email,
   					full_name, phone, countryname, currencyname,
   					currencysymbol, photos, birthday, gender, isStore,
   					locations, null);

   			// A null user without an exception gets a fixed message, so the client always has some
   			// text to show on failure.
   			if (user == null) {
   				resultType = ServerResult.Types.FAILED;
   				serverResult.setMessage("Unknown problem");
   			}
   			else UpdateVariablesHandler.updateResult(serverResult);
		} catch (Exception e2) {
			resultType = ServerResult.Types.FAILED;
			// On an exception the reply message is the exception's own message.
			serverResult.setMessage(e2.getMessage());
		}

		return serverResult.toXmlString(resultType, true);
	}

}
