package sg.vallavio.laylio;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registers the app for messaging: asks InstanceID for a registration token and keeps it in the
 * default preferences under "gcm_registration_token".
 */
public class GcmRegistrationIntentService extends IntentService {

    public static final String REGISTRATION_TOKEN_KEY = "gcm_registration_token";

    public GcmRegistrationIntentService() {
        super("GcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_sender_id), "GCM", null);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(REGISTRATION_TOKEN_KEY, token)
                    .apply();
        } catch (IOException e) {
            // Registration is tried again on the next start of the login screen.
            Log.e("GcmRegistration", "no registration token: " + e.getMessage());
        }
    }
}
