// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not rebuilt): nothing is sent,
// and the response is the error a request without an access token gets.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
    }

    public GraphResponse executeAndWait() {
        return new GraphResponse();
    }
}
