package sg.vallavio.config.videos;

import java.net.URL;

/**
 * One video of a playlist. Equality and hash use the values, since screens use the hash as the
 * video's id across reloads.
 */
public class Video {
    private String title;
    private String description;
    private URL link;
    private URL imageUrl;

    public Video(String title, String description, URL link, URL imageUrl) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    // URLs are compared as strings: URL.equals and URL.hashCode can resolve hosts over the network.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Video)) {
            return false;
        }
        Video v = (Video) o;
        return String.valueOf(title).equals(String.valueOf(v.title))
                && String.valueOf(description).equals(String.valueOf(v.description))
                && String.valueOf(link).equals(String.valueOf(v.link))
                && String.valueOf(imageUrl).equals(String.valueOf(v.imageUrl));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(title) + '\n' + description + '\n' + link + '\n' + imageUrl).hashCode();
    }
}
