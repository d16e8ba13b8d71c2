/*
 * Replaces the public fbids field with the string array from the first argument and replies with
 * an empty success result.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class UpdateFbidsHandler extends ServerRequestHandler {
    /**
     * Starts as an empty array, so readers see no null before the first request.
     */
    public String[] fbids = new String[0];

    @Override
	public String getServerResults(RequestInstance req) {
        fbids = (String[]) req.args[0];
        return new ServerResult().toXmlString(ServerResult.Types.SUCCESSED);
    }
}
