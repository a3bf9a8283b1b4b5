/*
 * Holds listener, station, player and location values and renders them as URL query strings. Both
 * output methods share appendTargeting, so gender, birth date, tags, languages and coordinates are
 * written the same way in each. The stream string puts the ids and the companion flag first. The
 * ad-hoc string encodes the whole targeting string a second time so that it fits inside a single
 * parameter value.
 */
package sg.vallavio.adwizz;

import org.joda.time.LocalDate;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sg.vallavio.common.data.UserProfile;

/**
 * The listener and player parameters sent with a stream request and with ad requests. Absent
 * values (null, NaN) are left out.
 */
public class AdswizzParams implements Serializable {
    private final String listenerId;
    private final String stationId;
    private final UserProfile.Gender gender;
    private final LocalDate dob;
    private final String[] tags;
    private final String[] languages;
    private final boolean companionAds;
    private final String playerId;
    private final double latitude;
    private final double longitude;

    /**
     * Only the device id is known: no station, profile or location.
     */
    public AdswizzParams(String deviceId) {
        // NaN coordinates make appendTargeting leave out lat and lon, and false keeps companionAds
        // out of the stream string.
        this(deviceId, null, null, null, null, null, false, null, Double.NaN, Double.NaN);
    }

    public AdswizzParams(String listenerId, String stationId, UserProfile.Gender gender, LocalDate dob,
                         String[] tags, String[] languages, boolean companionAds, String playerId,
                         double latitude, double longitude) {
        this.listenerId = listenerId;
        this.stationId = stationId;
        this.gender = gender;
        this.dob = dob;
        this.tags = tags;
        this.languages = languages;
        this.companionAds = companionAds;
        this.playerId = playerId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Query parameters for the stream URL, e.g. {@code listenerId=abc&stationId=s1&gender=male}.
     */
    public String getUrlencodedStreamingParamsString() {
        StringBuilder sb = new StringBuilder();
        add(sb, "listenerId", listenerId);
        add(sb, "stationId", stationId);
        add(sb, "playerId", playerId);
        // Only true adds companionAds=1; false adds nothing, not a 0.
        if (companionAds) {
            add(sb, "companionAds", "1");
        }
        appendTargeting(sb);
        return sb.toString();
    }

    /**
     * The targeting parameters as one URL-encoded value, for an ad request's tags.
     */
    public String getUrlencodedAdHocParamsString() {
        StringBuilder sb = new StringBuilder();
        appendTargeting(sb);
        // Each value was already encoded by add, so this second pass also encodes the separators:
        // gender=male&tags=a becomes gender%3Dmale%26tags%3Da. With no targeting values the result
        // is an empty string.
        return encode(sb.toString());
    }

    private void appendTargeting(StringBuilder sb) {
        // The enum name is lower-cased, so MALE becomes male; UNKNOWN is sent as unknown, not left
        // out.
        add(sb, "gender", gender == null ? null : gender.name().toLowerCase());
        add(sb, "dob", dob == null ? null : dob.toString());
        add(sb, "tags", join(tags));
        add(sb, "lang", join(languages));
        // Coordinates go out only as a pair; if either is NaN, both are dropped.
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            add(sb, "lat", String.valueOf(latitude));
            add(sb, "lon", String.valueOf(longitude));
        }
    }

    private static void add(StringBuilder sb, String key, String value) {
        if (value == null) {
            return;
        }
        // The '&' goes only between pairs, so whichever pair is present first starts the string,
        // whatever its key.
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(key).append('=').append(encode(value));
    }

    private static String join(String[] values) {
        // A null or empty array returns null, so add leaves the key out entirely. Elements are
        // joined with raw commas here, and add later encodes the whole joined value, so each comma
        // becomes %2C.
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this exception does not occur in practice; it
            // is wrapped as unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
