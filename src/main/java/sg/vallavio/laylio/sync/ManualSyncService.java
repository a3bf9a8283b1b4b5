/*
 * Background service that runs sync work for two intent actions. "manual_sync" runs a full
 * LaylioSyncer sync with up to three attempts, and "update_playout_history" refreshes one
 * station's playout history once. Failures are logged to Crashlytics and never rethrown. Any other
 * action does nothing except the final log line.
 */
package sg.vallavio.laylio.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ManualSyncService extends IntentService {

    public ManualSyncService() {
        super("Manual Sync Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals("manual_sync")) {

            // The loop stops at the first success or after three failed attempts. Example: fail,
            // fail, succeed takes retry from 3 to 2 to 1, and the third attempt ends the loop.
            boolean success = false;
            // retries if sync fails
            int retry = 3;
            // repeat the sync process in manual sync
            while (retry > 0 && !success) {
                try {
                    Log.i("laylo", "start sync");
                    // pause for 0.5 second before syncing
                    Thread.sleep(500);
                    // Each attempt builds a fresh syncer, so an error from the constructor also
                    // counts as a failed attempt.
                    LaylioSyncer syncer = new LaylioSyncer(getApplicationContext());
                    syncer.sync();
                    success = true;
                } catch (Throwable e) {
                    Log.i("laylo", "retry sync");
                    Crashlytics.logException(e);
                    retry--;
                }
            }
        } else if (intent.getAction().equals("update_playout_history")) {
            try {
                LaylioSyncer syncer = new LaylioSyncer(getApplicationContext());
                // The station id comes from the "selected_station" extra, and a failure here is
                // not retried.
                syncer.syncPlayoutHistory(intent.getStringExtra("selected_station"));
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }

        // Logged after every intent, whatever the action or outcome.
        Log.i("Manual Sync Service", "Manual Sync Completed");
    }

}
