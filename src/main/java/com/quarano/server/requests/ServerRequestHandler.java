/*
 * Runs a request's server call on an executor thread, then passes the returned string to the
 * request's own handler callback on the UI thread; subclasses supply only getServerResults.
 */
package com.quarano.server.requests;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;

public abstract class ServerRequestHandler {

    protected static final int pageSize = U.i(R.integer.page_size);

    protected void handle(final RequestInstance requestInstance) {
        U.runOnExecutorThread(new Runnable() {
            @Override
            public void run() {
                String serverResult = getServerResults(requestInstance);
                // The callback is posted only after getServerResults returns, so a slow server
                // call holds just the executor thread.
                callback(requestInstance, serverResult);
            }
        });
    }

    private void callback(final RequestInstance requestInstance,
            final String serverResult) {
        U.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestInstance.request.handler.callback(requestInstance,
                        serverResult);
            }
        });
    }

    public abstract String getServerResults(RequestInstance requestInstance);
}
