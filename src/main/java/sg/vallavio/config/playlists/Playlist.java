/*
 * Holds a playlist's id, title and item list as given to the constructor; as Identifiable it can
 * be selected by id within an owner's list of playlists.
 */
package sg.vallavio.config.playlists;

import java.util.List;

import sg.vallavio.config.Identifiable;

/**
 * An audio playlist (podcast) of a product or station.
 */
public class Playlist implements Identifiable {
    private String id;
    private String title;
    private List<PlaylistItem> items;

    public Playlist(String id, String title, List<PlaylistItem> items) {
        this.id = id;
        this.title = title;
        this.items = items;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }
}
