// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): sign-in services can't be
// had here, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
