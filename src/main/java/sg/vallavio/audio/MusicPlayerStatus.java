/*
 * Snapshot of playback: the current state, whether a station, a file or nothing is playing, and
 * the last station id and file URL played. Fields are protected and written by
 * MutableMusicPlayerStatus; this class offers reads and derived checks. A new status is STOPPED
 * with type NONE.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.net.URL;

public class MusicPlayerStatus implements Serializable {

    public enum PlaybackType {
        STATION, FILE, NONE
    }

    protected PlayerState state ;
    protected String lastPlayedStationId;
    protected URL lastPlayedFileUrl;
    protected PlaybackType type ;

    public MusicPlayerStatus() {
        state = PlayerState.STOPPED;
        type = PlaybackType.NONE;
    }


    public String getLastPlayedStationId() {
        return lastPlayedStationId;
    }


    public URL getLastPlayedFileUrl(){
        return lastPlayedFileUrl;
    }

    public PlayerState getState() {
        return state;
    }

    public PlaybackType getPlaybackType() {
        return type;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    /**
     * Equality compares station id, file URL and state only, so two statuses that differ only in
     * playback type are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MusicPlayerStatus that = (MusicPlayerStatus) o;

        if (lastPlayedStationId != null ? !lastPlayedStationId.equals(that.lastPlayedStationId) : that.lastPlayedStationId != null)
            return false;
        if (lastPlayedFileUrl != null ? !lastPlayedFileUrl.equals(that.lastPlayedFileUrl) : that.lastPlayedFileUrl != null)
            return false;
        if (state != that.state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so this hash is stable within one process but not
        // across runs.
        int result = lastPlayedStationId != null ? lastPlayedStationId.hashCode() : 0;
        result = 31 * result + (lastPlayedFileUrl != null ? lastPlayedFileUrl.hashCode(): 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }


    public boolean isPlayingStation(){
        return isPlaying() && type == PlaybackType.STATION ;
    }


    /**
     * stationId must not be null; a station counts only while playing, not when paused or stopped.
     */
    public boolean isPlayingThisStation(final String stationId){
        return isPlayingStation() && stationId.equals(getLastPlayedStationId()) ;
    }


    public boolean isPlayingFile() {
        return isPlaying() && type == PlaybackType.FILE;
    }

    /**
     * file must not be null, and a paused file does not count as playing.
     */
    public boolean isPlayingThisFile(URL file) {
        return isPlayingFile() && file.equals(getLastPlayedFileUrl());
    }
}
