package sg.vallavio.common.data;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A song as stream metadata and playout history give it. Every field may be missing. Equality uses
 * all four fields.
 */
public class Song implements Serializable {
    private String id;
    private String coverUrl;
    private String track;
    private String artist;

    /**
     * Reads the keys id, coverUrl, track and artist; a missing key leaves that field null.
     */
    public Song(JSONObject json) {
        this.id = json.optString("id", null);
        this.coverUrl = json.optString("coverUrl", null);
        this.track = json.optString("track", null);
        this.artist = json.optString("artist", null);
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * The cover address as a URL; null when there is none or it is not a valid URL.
     */
    public URL getRawCoverUrl() {
        if (coverUrl == null || coverUrl.isEmpty()) {
            return null;
        }
        try {
            return new URL(coverUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song)) {
            return false;
        }
        Song s = (Song) o;
        return same(id, s.id) && same(coverUrl, s.coverUrl) && same(track, s.track) && same(artist, s.artist);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (id + '\n' + coverUrl + '\n' + track + '\n' + artist).hashCode();
    }
}
