/*
 * Wraps one Song; Gson reads it from the key song in each history entry.
 */
package sg.vallavio.config;

import sg.vallavio.common.data.Song;

/**
 * A song a station played.
 */
public class PlayoutHistoryItem {
    private Song song;

    public PlayoutHistoryItem(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
