package sg.vallavio.config.news;

import java.net.URL;

/**
 * One article of a feed. The description may be HTML or plain text.
 */
public class FeedItem {
    private String title;
    private String description;
    private URL image;
    private URL link;

    public FeedItem(String title, String description, URL image, URL link) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getImage() {
        return image;
    }

    public URL getLink() {
        return link;
    }
}
