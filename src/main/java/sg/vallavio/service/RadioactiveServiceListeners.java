/*
 * Declares the callbacks a client implements to hear of song metadata, buffer level, playback
 * start and stop for stations or files, ads, service connection, station changes, version updates
 * and finished file downloads.
 */
package sg.vallavio.service;

import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;

public interface RadioactiveServiceListeners {
    void radioactiveService__onSongUpdated(Song song);
    void radioactiveService__onMusicBufferStatusUpdated(int buffStatus);
    void radioactiveService__onStartPlayback(Station station);
    /**
     * Overload for local-file playback, separate from the station form.
     */
    void radioactiveService__onStartPlayback(AudioFileInformation audioFileInformation);
    void radioactiveService__onStopPlayback();
    void radioactiveService__onAdswizzAvailable(AdswizzInfo adswizzInfo);

    void radioactiveService__onServiceConnected();
    void radioactiveService__onServiceDisconnected();
    void radioactiveService__onStationChanged(Station station);
    void radioactiveService__onStopAudioFilePlayback();

    void radioactiveService__onVersionUpdated(boolean available, boolean forced);

    void radioactiveService__onFileDownloadOperationCompleted(String locationUrl, boolean success);
}
