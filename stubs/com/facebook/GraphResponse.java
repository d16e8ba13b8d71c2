// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt): with no access
// token every response is an error and carries no JSON object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public JSONObject getJSONObject() {
        return null;
    }
}
