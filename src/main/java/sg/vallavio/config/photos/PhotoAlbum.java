package sg.vallavio.config.photos;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;

/**
 * A photo album of a product or station, with its cover image and the page it comes from.
 */
public class PhotoAlbum implements Identifiable {
    private String id;
    private String title;
    private String description;
    private List<Photo> photos;
    private URL image;
    private URL link;

    public PhotoAlbum(String id, String title, String description, List<Photo> photos, URL image, URL link) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.photos = photos;
        this.image = image;
        this.link = link;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public URL getImage() {
        return image;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
