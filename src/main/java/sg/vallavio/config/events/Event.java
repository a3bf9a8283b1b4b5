/*
 * Holds one scheduled event: a title, a description, an image, a link, start and end times and a
 * location. The URL getters come in pairs. getImageString and getLinkString return the address as
 * text, or null when the URL is missing. Unlike in DJ, the description is returned as stored and
 * may be null.
 */
package sg.vallavio.config.events;

import org.joda.time.LocalDateTime;

import java.net.URL;

import sg.vallavio.config.Identifiable;

/**
 * An event of a product or station. Start and end are UTC wall-clock times.
 */
public class Event implements Identifiable {
    private String id;
    private String title;
    private String description;
    private URL image;
    private URL link;
    /**
     * LocalDateTime carries no zone. Gson reads and writes it as an ISO-8601 string through the
     * adapter in GsonJsonMarshaller.
     */
    private LocalDateTime start;
    private LocalDateTime end;
    private EventLocation location;

    public Event(String id, String title, String description, URL image, URL link, LocalDateTime start,
                 LocalDateTime end, EventLocation location) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
        this.start = start;
        this.end = end;
        this.location = location;
    }

    @Override
    public String getId() {
        return id;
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

    public String getImageString() {
        return image == null ? null : image.toString();
    }

    public URL getLink() {
        return link;
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    public EventLocation getLocation() {
        return location;
    }
}
