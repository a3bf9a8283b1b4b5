/*
 * Sync adapter that plugs this app's LaylioSyncer into the shared ConfigSyncAdapter logic and
 * passes it a SyncAdapterCrashlyticsLogger for reporting.
 */
package sg.vallavio.laylio.sync;

import android.content.Context;

import java.net.MalformedURLException;

import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.config.sync.ConfigSyncer;

public class LaylioConfigSyncAdapter extends ConfigSyncAdapter {

    public LaylioConfigSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs, new SyncAdapterCrashlyticsLogger(context));
    }

    @Override
    public ConfigSyncer getSyncer(Context ctx) throws MalformedURLException {
        return new LaylioSyncer(ctx);
    }

}
