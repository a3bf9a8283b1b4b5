// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): there is no current
// token until the stand-in LoginManager signs a user in.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token and tells every tracking AccessTokenTracker. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        AccessTokenTracker.notifyChanged(old, token);
    }
}
