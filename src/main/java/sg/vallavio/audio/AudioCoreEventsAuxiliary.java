/*
 * Listener contract through which the audio players report playback events: stream start, stop,
 * drop and recovery, file playback transitions, position and duration in milliseconds, buffer fill
 * as a percentage, status messages, song metadata and ad information. MusicPlayer registers its
 * one implementation on each player it creates, so a single listener receives events from
 * whichever player is current. Status messages arrive as CommonStringResId keys, not as text.
 */
package sg.vallavio.audio;

import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.app.CommonStringResId;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;

public interface AudioCoreEventsAuxiliary {
    /**
     * reasonID arrives as a raw int rather than a CommonStringResId key.
     */
    void audioCore__notifyForcedShutdown(int reasonID, String streamName);

    void audioCore__onAudioStreamStarted(Station station);
    /**
     * streamDurationSeconds is how long the stream played, in whole seconds.
     */
    void audioCore__onAudioStreamStopped(Station station, int streamDurationSeconds);
    void audioCore__onAudioStreamRecovered();
    void audioCore__onAudioStreamDropped();

    void audioCore__onStopTimerActivated();

    /**
     * Each file callback carries the AudioFileInformation of the file concerned, whose equality
     * depends only on its URL.
     */
    void audioCore__onAudioFilePlaybackStarted(AudioFileInformation audioFileInformation);
    void audioCore__onAudioFilePlaybackPaused(AudioFileInformation audioFileInformation);
    void audioCore__onAudioFilePlaybackResumed(AudioFileInformation audioFileInformation);
    void audioCore__onAudioFilePlaybackStopped(AudioFileInformation audioFileInformation);
    void audioCore__onAudioFilePlaybackCompleted(AudioFileInformation audioFileInformation);

    void audioCore__onAudioCurrentPositionUpdate(int positionMillis);
    void audioCore__onAudioTotalDurationUpdate(int durationInMillis);

    void audioCore__onStatusUpdate(CommonStringResId statusMessage);
    void audioCore__onMetaDataUpdate(Song meta);

    void audioCore__onAudioBufferStatusUpdate(int percentage);

    void audioCore__onAdswizzAvailable(AdswizzInfo adswizzInfo);
}
