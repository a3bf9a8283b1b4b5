// Stand-in for the Facebook SDK's token tracker (com.facebook.AccessTokenTracker): while tracking,
// it is told each time the stand-in's current access token changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKING = new ArrayList<AccessTokenTracker>();

    /**
     * Unlike the Facebook SDK's constructor, which starts tracking by itself, this one does
     * nothing, so a tracker hears of no change until startTracking is called.
     */
    public AccessTokenTracker() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKING) {
            if (!TRACKING.contains(this)) {
                TRACKING.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<AccessTokenTracker>(TRACKING);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
