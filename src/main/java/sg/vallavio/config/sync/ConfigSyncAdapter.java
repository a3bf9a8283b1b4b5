package sg.vallavio.config.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import java.net.MalformedURLException;

import sg.vallavio.ExceptionLogger;

/**
 * Runs the app's ConfigSyncer whenever the system performs a sync. A failure is handed to the
 * logger and reported to the system as an I/O error, so the system retries it later.
 */
public abstract class ConfigSyncAdapter extends AbstractThreadedSyncAdapter {

    private final ExceptionLogger logger;

    public ConfigSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs, ExceptionLogger logger) {
        super(context, autoInitialize, allowParallelSyncs);
        this.logger = logger;
    }

    public abstract ConfigSyncer getSyncer(Context ctx) throws MalformedURLException;

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            getSyncer(getContext()).sync();
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            logger.log(e);
        }
    }
}
