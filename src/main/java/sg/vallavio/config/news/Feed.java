/*
 * Holds a feed's fields as passed to the constructor and exposes them through getters; getId lets
 * list observables look a feed up by its id.
 */
package sg.vallavio.config.news;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;

/**
 * A news feed of a product or station. No categories means uncategorised.
 */
public class Feed implements Identifiable {
    private String id;
    private String title;
    private Image image;
    private String[] categories;
    private List<FeedItem> items;
    private URL link;

    public Feed(String id, String title, Image image, String[] categories, List<FeedItem> items, URL link) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.categories = categories;
        this.items = items;
        this.link = link;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public String[] getCategories() {
        // A null array is reported as a new empty one, so callers can loop without a null check; a
        // non-null array is returned itself, not copied.
        return categories == null ? new String[0] : categories;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public URL getLink() {
        return link;
    }
}
