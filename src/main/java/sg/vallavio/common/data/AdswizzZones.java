/*
 * Holds one station's ad zone ids and two base URLs, and has no setters. equals and hashCode both
 * cover all seven fields, so two zone sets parsed separately compare equal and hash alike, and a
 * set can serve as a map key.
 */
package sg.vallavio.common.data;

import java.io.Serializable;

/**
 * The ad zones of one station's stream. The AFR base URL and the splash ads base URL each end
 * where a zone id is appended. Equality uses every field.
 */
public class AdswizzZones implements Serializable {
    private String afrBaseUrl;
    private int image300x250PrerollZoneId;
    private int image300x250MidrollZoneId;
    private int textPrerollZoneId;
    private int textMidrollZoneId;
    private int splashVideoZoneId;
    private String splashAdsBaseUrl;

    public AdswizzZones(String afrBaseUrl, int image300x250PrerollZoneId, int image300x250MidrollZoneId,
                        int textPrerollZoneId, int textMidrollZoneId, int splashVideoZoneId,
                        String splashAdsBaseUrl) {
        this.afrBaseUrl = afrBaseUrl;
        this.image300x250PrerollZoneId = image300x250PrerollZoneId;
        this.image300x250MidrollZoneId = image300x250MidrollZoneId;
        this.textPrerollZoneId = textPrerollZoneId;
        this.textMidrollZoneId = textMidrollZoneId;
        this.splashVideoZoneId = splashVideoZoneId;
        this.splashAdsBaseUrl = splashAdsBaseUrl;
    }

    public String getAfrBaseUrl() {
        return afrBaseUrl;
    }

    public int getImage300x250PrerollZoneId() {
        return image300x250PrerollZoneId;
    }

    public int getImage300x250MidrollZoneId() {
        return image300x250MidrollZoneId;
    }

    public int getTextPrerollZoneId() {
        return textPrerollZoneId;
    }

    public int getTextMidrollZoneId() {
        return textMidrollZoneId;
    }

    public int getSplashVideoZoneId() {
        return splashVideoZoneId;
    }

    public String getSplashAdsBaseUrl() {
        return splashAdsBaseUrl;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof AdswizzZones)) {
            return false;
        }
        AdswizzZones z = (AdswizzZones) o;
        // String.valueOf turns null into a string, so two null URLs compare equal without an
        // explicit null check.
        return String.valueOf(afrBaseUrl).equals(String.valueOf(z.afrBaseUrl))
                && String.valueOf(splashAdsBaseUrl).equals(String.valueOf(z.splashAdsBaseUrl))
                && image300x250PrerollZoneId == z.image300x250PrerollZoneId
                && image300x250MidrollZoneId == z.image300x250MidrollZoneId
                && textPrerollZoneId == z.textPrerollZoneId
                && textMidrollZoneId == z.textMidrollZoneId
                && splashVideoZoneId == z.splashVideoZoneId;
    }

    @Override
    public int hashCode() {
        // Hashes the fields joined by newlines, with null URLs rendered the same way as in equals,
        // so equal objects always get the same hash. For URLs u and s and zones 1 to 5, the hashed
        // string is u, s, 1, 2, 3, 4, 5 separated by newlines.
        return (afrBaseUrl + '\n' + splashAdsBaseUrl + '\n' + image300x250PrerollZoneId + '\n'
                + image300x250MidrollZoneId + '\n' + textPrerollZoneId + '\n' + textMidrollZoneId + '\n'
                + splashVideoZoneId).hashCode();
    }
}
