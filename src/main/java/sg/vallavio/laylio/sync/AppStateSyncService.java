package sg.vallavio.laylio.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Service that handles various app states. Intents should have the following fields set:
 * SYNC_AUTHORITY - contentprovider authority which needs to be synced,
 * SYNC_ACCOUNT TYPE - account type used for syncing,
 * SYNC_ACCOUNT NAME - account name used for syncing,
 * SYNC_MAINTAIN PROC - whether to continue syncing or not when the task is removed.
 */
public class AppStateSyncService extends Service {

    // authority of the content provider to sync
    public static final String SYNC_AUTHORITY = "sync.authority.contentproviders";
    // account type used for syncing
    public static final String SYNC_ACCOUNT_TYPE = "sync.account.type";
    // account name used for syncing
    public static final String SYNC_ACCOUNT_NAME = "sync.account.name";
    // flag for maintaining sync process
    public static final String SYNC_MAINTAIN_PROC = "sync.maintain.process";

    /**
     * Stays false unless a start intent sets it, so the default is to stop syncing when the task
     * is removed.
     */
    private boolean bMaintainSyncProcess = false;

    private Account syncAccount;
    private String authority;


    public AppStateSyncService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service. Returning null means clients cannot bind to it.
        return null;
    }

    /**
     * Check intent extras for various sync data
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fields persist across start commands. Each intent with extras overwrites the authority
        // and the maintain flag; a missing flag resets it to false. The account is replaced only
        // when both name and type are present.
        if (intent != null && intent.getExtras() != null) {
            this.authority = intent.getStringExtra(SYNC_AUTHORITY);
            String name = intent.getStringExtra(SYNC_ACCOUNT_NAME);
            String type = intent.getStringExtra(SYNC_ACCOUNT_TYPE);
            this.bMaintainSyncProcess = intent.getBooleanExtra(SYNC_MAINTAIN_PROC, false);
            // create account
            if (name != null && type != null)
                this.syncAccount = new Account(name, type);

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called when the user swipes the app off of the active tasks.
     * Unless the sync process should be maintained, syncing for the account and authority is disabled
     * and the service stops itself.
     *
     * @param rootIntent original intent used to start the task that's being removed
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // All three values must be known, otherwise removing the task leaves syncing as it was and
        // the service keeps running.
        if (!bMaintainSyncProcess && this.syncAccount != null && this.authority != null) {
            ContentResolver.setSyncAutomatically(this.syncAccount, this.authority, false);
            // Marking the pair as not syncable (0) keeps later requests from running, and
            // cancelSync also stops one already in progress.
            ContentResolver.setIsSyncable(this.syncAccount, this.authority, 0);
            ContentResolver.cancelSync(this.syncAccount, this.authority);

            // disable periodic syncs
            ContentResolver.removePeriodicSync(this.syncAccount, this.authority, Bundle.EMPTY);

            // stop the service
            stopSelf();
        }
    }
}
