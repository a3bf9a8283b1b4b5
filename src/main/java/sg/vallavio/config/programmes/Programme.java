/*
 * Holds a programme's id, texts, images and showtimes exactly as given to the constructor; as
 * Identifiable it can be found by id through the list observables. The lists are returned as
 * stored, so changes a caller makes to them show up in this object.
 */
package sg.vallavio.config.programmes;

import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;

/**
 * A station's show with its weekly showtimes.
 */
public class Programme implements Identifiable {
    private String id;
    private String name;
    private String subtitle;
    private String description;
    private List<Image> images;
    private List<Showtime> showtimes;

    public Programme(String id, String name, String subtitle, String description, List<Image> images,
                     List<Showtime> showtimes) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.images = images;
        this.showtimes = showtimes;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Showtime> getShowtimes() {
        return showtimes;
    }
}
