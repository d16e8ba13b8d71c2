/*
 * Logs the user out and replies with a fixed set of profile fields: empty strings, except gender
 * "male" and user_store "no".
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class SubmitLogoutHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		Users.logout(true);
		ServerResult result = new ServerResult();

		result.putObject("username", "");
		result.putObject("password", "");
		result.putObject("email", "");
		result.putObject("full_name", "");
		result.putObject("phone", "");
		result.putObject("birthday", "");
		result.putObject("gender", "male");
		result.putObject("user_store", "no");

		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
