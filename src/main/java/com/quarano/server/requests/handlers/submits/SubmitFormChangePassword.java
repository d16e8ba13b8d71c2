/*
 * Handles a password-change form by reading the current password, the new password and its
 * confirmation by position, and asking Users to change it only when both new entries match.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class SubmitFormChangePassword extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String currPassword = requestInstance.args[0].toString();
		String newPassword = requestInstance.args[1].toString();
		String newPasswordC = requestInstance.args[2].toString();

		// The match check comes first, so a mismatched confirmation short-circuits and
		// Users.changePassword is not called at all.
		if (newPassword.equals(newPasswordC)
				&& Users.changePassword(currPassword, newPassword)) {
			return new ServerResult().toXmlString(ServerResult.Types.SUCCESSED);
		} else {
			return new ServerResult().toXmlString(ServerResult.Types.FAILED, false);
		}
	}

}
