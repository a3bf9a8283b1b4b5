// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): sign-in services can't be
// had here, so initialising only remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
