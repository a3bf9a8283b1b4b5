package sg.vallavio.config.sync;

import sg.vallavio.integration.RadioactiveApiException;

/**
 * Fetches the configuration from the API and stores it locally.
 */
public interface ConfigSyncer {

    void sync() throws RadioactiveApiException;
}
