// Stand-in for the Fabric SDK set-up, which can't be had here: it only logs the kit it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object kit) {
        Log.i("Fabric", "with " + kit.getClass().getSimpleName());
    }
}
