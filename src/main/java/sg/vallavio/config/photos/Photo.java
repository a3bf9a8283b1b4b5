package sg.vallavio.config.photos;

import java.net.URL;

/**
 * One photo of an album, with the page it comes from.
 */
public class Photo {
    private String title;
    private String description;
    private URL image;
    private URL link;

    public Photo(String title, String description, URL image, URL link) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public URL getImage() {
        return image;
    }
}
