// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): there is no current
// token until the stand-in LoginManager signs a user in.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = new HashSet<String>(permissions);
    }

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

    public String getUserId() {
        return userId;
    }
}
