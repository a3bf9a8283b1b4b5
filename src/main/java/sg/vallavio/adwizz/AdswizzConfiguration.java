package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.common.data.AdswizzZones;

/**
 * What the player needs for ads on one station: its zones (null when none are configured) and the
 * listener's targeting parameters.
 */
public class AdswizzConfiguration implements Serializable {
    private final AdswizzZones zones;
    private final AdswizzParams params;

    public AdswizzConfiguration(AdswizzZones zones, AdswizzParams params) {
        this.zones = zones;
        this.params = params;
    }

    public AdswizzZones getZones() {
        return zones;
    }

    public AdswizzParams getParams() {
        return params;
    }
}
