/*
 * Holds a DJ's id, name, image and two texts. The description and biography getters never return
 * null; they turn a missing value into an empty string. The image getters, by contrast, return
 * null when no image is set.
 */
package sg.vallavio.config.djs;

import java.net.URL;

import sg.vallavio.config.Identifiable;

/**
 * A station's DJ.
 */
public class DJ implements Identifiable {
    private String id;
    private String name;
    private URL image;
    private String description;
    private String biography;

    public DJ(String id, String name, URL image, String description, String biography) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
        this.biography = biography;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public URL getImage() {
        return image;
    }

    public String getImageString() {
        return image == null ? null : image.toString();
    }

    /**
     * Returns an empty string for null, so callers always get a non-null string they can display
     * directly.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getBiography() {
        return biography == null ? "" : biography;
    }
}
