package sg.vallavio.config.stations;

import java.io.Serializable;
import java.util.List;

import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Image;

/**
 * A radio station of the product. It travels to the service as serialised bytes.
 */
public class Station implements Serializable {
    private String id;
    private String name;
    private String description;
    private Image[] logos;
    private Colours colours;
    private Contact contact;
    private List<Stream> streams;
    private String[] languages;

    public Station(String id, String name, String description, Image[] logos, Colours colours,
                   Contact contact, List<Stream> streams, String[] languages) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.logos = logos;
        this.colours = colours;
        this.contact = contact;
        this.streams = streams;
        this.languages = languages;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Image[] getLogos() {
        return logos;
    }

    public Colours getColours() {
        return colours;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * The first stream in the given format, or null when the station has none.
     */
    public Stream getStream(StreamFormat format) {
        for (Stream stream : streams) {
            if (stream.getFormat() == format) {
                return stream;
            }
        }
        return null;
    }

    /**
     * The station's main stream: the first one listed.
     */
    public Stream getStream() {
        return streams.isEmpty() ? null : streams.get(0);
    }

    /**
     * A station can be played when it has an id and at least one stream.
     */
    public boolean isValid() {
        return id != null && streams != null && !streams.isEmpty();
    }

    public String[] getLanguages() {
        return languages;
    }
}
