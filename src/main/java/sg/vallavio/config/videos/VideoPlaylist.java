/*
 * Holds a video playlist's id, title, cover image, categories and videos as passed to the
 * constructor; getId lets list observables select it by id.
 */
package sg.vallavio.config.videos;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;

/**
 * A video playlist of a product or station. No categories means uncategorised.
 */
public class VideoPlaylist implements Identifiable {
    private String id;
    private String title;
    private URL image;
    private String[] categories;
    private List<Video> videos;

    public VideoPlaylist(String id, String title, URL image, String[] categories, List<Video> videos) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.categories = categories;
        this.videos = videos;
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

    public String[] getCategories() {
        // Null categories come back as a new empty array on each call; otherwise the stored array
        // itself is returned.
        return categories == null ? new String[0] : categories;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
