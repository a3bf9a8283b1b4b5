// Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse): the stand-in
// request hands its JSON object to the callback itself.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
