/*
 * Sync service whose adapter is a LaylioConfigSyncAdapter on the application context, created with
 * auto-initialize and parallel syncs both set to true.
 */
package sg.vallavio.laylio.sync;

import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.config.sync.ConfigSyncService;

public class LaylioSyncService extends ConfigSyncService {

    public LaylioSyncService(){
        super();
    }

    @Override
    public ConfigSyncAdapter getSyncAdapter() {
        return new LaylioConfigSyncAdapter(getApplicationContext(),true,true);
    }


}
