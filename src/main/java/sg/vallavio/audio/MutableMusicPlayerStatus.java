/*
 * Setter side of MusicPlayerStatus, used by MusicPlayer to record playback transitions.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.net.URL;

public class MutableMusicPlayerStatus extends MusicPlayerStatus implements Serializable {

    /**
     * The last played station id and file URL are kept, so they stay readable after stopping.
     */
    public void stopped() {
        this.state = PlayerState.STOPPED;
        this.type = PlaybackType.NONE;
    }

    public void playingStation(final String stationId){
        this.lastPlayedStationId = stationId;
        this.state = PlayerState.PLAYING;
        this.type = PlaybackType.STATION;
    }

    public void playingFile(final URL fileUrl) {
        this.lastPlayedFileUrl = fileUrl;
        this.state = PlayerState.PLAYING;
        this.type = PlaybackType.FILE;
    }

    /**
     * pause and resume change only the state, leaving the type and last played ids as they are.
     */
    public void pause() {
        this.state = PlayerState.PAUSED;
    }

    public void resume() {
        this.state = PlayerState.PLAYING;
    }
}
