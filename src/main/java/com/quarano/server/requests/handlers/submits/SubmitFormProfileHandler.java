/*
 * Saves the submitted profile fields and photos for the current user through Users.update, then
 * replies with the current user object whether or not the update succeeded. Only the result type
 * tells success from failure.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

import java.util.Date;

public class SubmitFormProfileHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {
		String username = requestInstance.args[0].toString();
		String email = requestInstance.args[1].toString();
		String fullName = requestInstance.args[2].toString();
		String phone = requestInstance.args[3].toString();
		// The birthday must arrive as a Date and the photos as an Object array at their positions;
		// any other type fails the cast with a ClassCastException.
		Date birthday = (Date) requestInstance.args[4];
		String gender = requestInstance.args[5].toString();
		boolean isStore = U.parseBoolean(requestInstance.args[6]);
		String location = requestInstance.args[7].toString();
		String website = requestInstance.args[8].toString();
		boolean accept = U.parseBoolean(requestInstance.args[9]);
		String paymentEmail = requestInstance.args[10].toString();
		String info = requestInstance.args[11].toString();
		Object[] photos = (Object[]) requestInstance.args[12];

		ServerResult.Types resultType = ServerResult.Types.SUCCESSED;
		if (!Users.update(username, email, fullName, phone, photos, birthday,
				gender, isStore, location, website, accept, paymentEmail, info)) {
			resultType = ServerResult.Types.FAILED;
		}
		ServerResult serverResult = new ServerResult();
		// The current user is read after the update call, so it is included in both the success
		// and the failure reply.
		serverResult.putObject(Users.getCurrent());
		return serverResult.toXmlString(resultType, true);
	}

}
