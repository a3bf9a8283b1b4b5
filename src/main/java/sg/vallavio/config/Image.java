/*
 * Holds one rendition of a picture: its URL plus its width and height in pixels. getUrlString
 * gives the address as text, or null when no URL is set.
 */
package sg.vallavio.config;

import java.io.Serializable;
import java.net.URL;

/**
 * One size of a picture: its address and its size in pixels.
 */
public class Image implements Serializable {
    private URL url;
    private int width;
    private int height;

    public Image(URL url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Returns null rather than throwing when the URL is missing.
     */
    public String getUrlString() {
        return url == null ? null : url.toString();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
