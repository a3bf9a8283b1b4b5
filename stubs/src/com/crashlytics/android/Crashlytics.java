// Stand-in for the Crashlytics crash-reporting SDK, which can't be had here: it writes what it is
// given to the Android log instead of sending it to a crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
