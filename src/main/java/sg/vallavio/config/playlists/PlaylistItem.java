/*
 * Holds one playlist entry's title, image URL and audio URL, and also offers the image as a
 * string.
 */
package sg.vallavio.config.playlists;

import java.net.URL;

/**
 * One audio file of a playlist (a podcast episode).
 */
public class PlaylistItem {
    private String title;
    private URL image;
    private URL url;

    public PlaylistItem(String title, URL image, URL url) {
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public URL getImage() {
        return image;
    }

    public String getImageUrlString() {
        // A missing image yields null rather than the text "null", so callers must check before
        // using the string.
        return image == null ? null : image.toString();
    }

    /**
     * The audio file.
     */
    public URL getUrl() {
        return url;
    }
}
