// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier):
// the device's ad id service can't be had here, so the stand-in makes a random id once and keeps
// it in the app's SharedPreferences, giving the same id on the device every time.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String PREFS = "com.google.android.gms.ads.identifier.standin";
    private static final String KEY_ID = "advertising_id";

    private AdvertisingIdClient() {
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id);
        }
    }
}
