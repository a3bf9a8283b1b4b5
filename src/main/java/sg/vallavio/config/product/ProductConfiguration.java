package sg.vallavio.config.product;

import java.util.Map;

/**
 * Which content types the product shows, and the oldest app version each platform may run.
 */
public class ProductConfiguration {
    private String[] enabledContent;
    private Map<String, String> minSupportedVersion;

    public ProductConfiguration(String[] enabledContent, Map<String, String> minSupportedVersion) {
        this.enabledContent = enabledContent;
        this.minSupportedVersion = minSupportedVersion;
    }

    public String[] getEnabledContent() {
        return enabledContent;
    }

    /**
     * Keyed by platform, e.g. "android".
     */
    public Map<String, String> getMinSupportedVersion() {
        return minSupportedVersion;
    }
}
