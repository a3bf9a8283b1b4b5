// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager): the stand-in
// login finishes without a login activity, so there is no activity result to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** No login activity is ever started by the stand-in, so no result belongs to it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
