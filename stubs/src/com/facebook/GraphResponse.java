// Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse): holds the JSON
// object the stand-in request answered with.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
