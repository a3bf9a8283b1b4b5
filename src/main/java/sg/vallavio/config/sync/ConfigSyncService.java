package sg.vallavio.config.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system binds to for syncing; it hands out the sync adapter's binder.
 */
public abstract class ConfigSyncService extends Service {

    public abstract ConfigSyncAdapter getSyncAdapter();

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }
}
