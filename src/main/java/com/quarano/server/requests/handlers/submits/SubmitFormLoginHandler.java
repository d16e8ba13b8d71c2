/*
 * Logs in with the submitted username and password and, on success, copies the current user's
 * profile fields into the XML reply; on failure the reply carries only the FAILED type and no
 * fields.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseUser;

public class SubmitFormLoginHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String username = requestInstance.args[0].toString();
		String password = requestInstance.args[1].toString();

		// The boolean from Users.login is mapped to a result type once, and that type picks the
		// branch below and labels the reply.
		final ServerResult.Types resultType = Users.login(username, password) ? ServerResult.Types.SUCCESSED
				: ServerResult.Types.FAILED;

		ServerResult result = new ServerResult();
		if (resultType == ServerResult.Types.SUCCESSED) {
			ParseUser user = Users.getCurrent();

			result.putObject("username", user.getUsername());
			result.putObject("email", user.getString("email"));
			result.putObject("full_name", user.getString("name"));
			result.putObject("phone", user.getString("phone"));
			// The birthday goes out as a formatted string, and the store flag as "yes" or "no"
			// rather than a boolean.
			result.putObject("birthday",
					U.formatDate(user.getDate("birthday")));
			result.putObject("gender", user.getString("gender"));
			result.putObject("user_store",
					(user.getBoolean("isStore") ? "yes" : "no"));
		}

		return result.toXmlString(resultType, false);
	}

}
