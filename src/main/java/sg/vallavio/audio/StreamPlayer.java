/*
 * Base for audio players that turns playback events into listener callbacks delivered through an
 * Android Handler. Subclasses call the protected report methods as playback changes. Each report
 * checks its input, then a private notify method wraps the event in a small Runnable and posts it
 * to the handler. That Runnable walks the listener list only when the handler runs it, so
 * callbacks arrive on the handler's thread in posting order. Paired flags make stream and
 * audio-file start and stop reports alternate, so repeats are dropped, and shutdown state lives in
 * a ShutdownUtils instance that killPlayer sets and isNotShutdown reads.
 */
package sg.vallavio.audio;

import android.os.Handler;

import java.util.ArrayList;

import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.app.CommonStringResId;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ShutdownUtils;

/**
 * Subclasses supply the actual playback and feed its events in through the protected report
 * methods below.
 */
public abstract class StreamPlayer {


    /**
     * Gate pair for stream reports: start is armed and stop disarmed at construction, so a stop
     * before any start is ignored. Each accepted report disarms itself and arms the other.
     */
    protected boolean reportStreamStarted = true;
    protected boolean reportStreamStopped = false;
    /**
     * Same alternation for audio-file reports, kept apart from the stream pair so the two kinds of
     * playback toggle independently.
     */
    protected boolean reportAudioFileStarted = true;
    protected boolean reportAudioFileStopped = false;
    /**
     * System.currentTimeMillis value from the last accepted stream start; read only by
     * reportStreamStopped, whose gate opens only after a start has set this.
     */
    protected long streamTimeStart = 0;
    protected final ShutdownUtils shutdownUtils;
    /**
     * Fixed at construction, while bStopFromUserAction is written later by killPlayer; neither is
     * read inside this class.
     */
    protected final boolean bStartFromUserAction;
    protected boolean bStopFromUserAction;
    /**
     * Changed only through setPlayerReady; nothing in this class sets it on its own.
     */
    private boolean bIsReady = false;
    /**
     * Every notification is posted here, so listeners run on the thread that owns this handler's
     * looper.
     */
    private Handler mHandler;
    /**
     * Kept in registration order; a listener added twice is called twice, and unregisterListener
     * removes only its first occurrence.
     */
    private ArrayList<AudioCoreEventsAuxiliary> listeners = new ArrayList<>();

    public StreamPlayer(boolean bUserActionStart, Handler mHandler) {
        this.mHandler = mHandler;
        shutdownUtils = new ShutdownUtils();

        this.bStartFromUserAction = bUserActionStart;
    }

    /**
     * Stores the user-action flag first, then requests shutdown, passing false through to
     * ShutdownUtils unchanged.
     */
    public void killPlayer(boolean bUserAction) {
        bStopFromUserAction = bUserAction;
        shutdownUtils.requestShutdown(false);
    }

    /**
     * Negates the shutdown request, so this stays true until killPlayer has run.
     */
    public boolean isNotShutdown() {
        return !shutdownUtils.isShutdownRequested();
    }

    public boolean isReady() {
        return bIsReady;
    }

    public void setPlayerReady(boolean bReady) {
        bIsReady = bReady;
    }

    /**
     * A listener added after an event is posted but before it runs still receives it, because each
     * Runnable reads the list at run time.
     */
    public void registerListeners(AudioCoreEventsAuxiliary listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AudioCoreEventsAuxiliary listener) {
        listeners.remove(listener);
    }


    /**
     * The flags and start time change even when station is null; only the notification is skipped,
     * so a null station still uses up the start and arms the stop.
     */
    protected void reportStreamStarted(Station station) {
        if (reportStreamStarted) {
            reportStreamStarted = false;
            reportStreamStopped = true;
            streamTimeStart = System.currentTimeMillis();
            if (station != null) {
                notifyAudioStreamStarted(station);
            }
        }
    }


    /**
     * Same gating as the stream start, but no start time is kept for audio files.
     */
    protected void reportAudioFileStarted(AudioFileInformation audioFileInformation) {
        if (reportAudioFileStarted) {
            reportAudioFileStarted = false;
            reportAudioFileStopped = true;
            if (audioFileInformation != null) {
                notifyAudioFileStarted(audioFileInformation);
            }
        }
    }

    /**
     * Reports whole seconds, truncated: a start at 1,000 ms and a stop at 126,400 ms give 125,400
     * / 1000 = 125. Re-arms the start gate so the next stream start is reported.
     */
    protected void reportStreamStopped(Station station) {
        if (reportStreamStopped) {
            reportStreamStopped = false;
            reportStreamStarted = true;
            if (station != null) {
                notifyAudioStreamStopped(station, (int) ((System.currentTimeMillis() - streamTimeStart) / 1000));
            }
        }
    }

    /**
     * A null file still completes the toggle and re-arms the start gate, just without notifying.
     */
    protected void reportAudioFileStopped(AudioFileInformation audioFileInformation) {
        if (reportAudioFileStopped) {
            reportAudioFileStopped = false;
            reportAudioFileStarted = true;
            if (audioFileInformation != null) {
                notifyAudioFileStopped(audioFileInformation);
            }
        }
    }

    /**
     * Unlike the start and stop reports, this and the reports below have no gate: every non-null
     * report is posted each time it is made.
     */
    protected void reportAdswizzAvailable(AdswizzInfo adswizzInfo) {
        if (adswizzInfo != null) {
            notifyAdswizzAvailable(adswizzInfo);
        }
    }

    protected void reportMetadataUpdated(Song meta) {
        if (meta != null) {
            notifyMetadataUpdated(meta);
        }
    }

    /**
     * Passed through without a range check, so listeners see whatever value the subclass supplies.
     */
    protected void reportBufferPercentageFilled(int percentFilled) {
        notifyBufferPercentageUpdated(percentFilled);
    }

    protected void reportAudioFilePlaybackPaused(AudioFileInformation audioFileInformation) {
        if (audioFileInformation != null) {
            notifyAudioFilePlaybackPaused(audioFileInformation);
        }
    }

    protected void reportAudioFilePlaybackResumed(AudioFileInformation audioFileInformation) {
        if (audioFileInformation != null) {
            notifyAudioFilePlaybackResumed(audioFileInformation);
        }
    }

    protected void reportAudioFilePlaybackCompleted(AudioFileInformation audioFileInformation) {
        if (audioFileInformation != null) {
            notifyAudioFilePlaybackCompleted(audioFileInformation);
        }
    }

    /**
     * Each call queues its own Runnable, so frequent position updates each reach listeners in
     * order.
     */
    protected void reportAudioFileCurrentPositionUpdated(int currentPosition) {
        notifyAudioFileCurrentPositionUpdated(currentPosition);
    }


    protected void reportAudioFileTotalDurationUpdated(int totalDuration) {
        notifyAudioFileTotalDurationUpdate(totalDuration);
    }

    /**
     * No null check here, so a null id is posted and handed to listeners as is.
     */
    protected void reportAudioStatusUpdated(CommonStringResId messageStringId) {
        notifyAudioStatusUpdated(messageStringId);
    }

    /**
     * The lock on this instance covers only the post; the listener calls happen later on the
     * handler thread, outside the lock.
     */
    private synchronized void notifyAudioStreamStarted(Station station) {
        mHandler.post(new CmdAudioStreamStartedNotification(station));
    }

    private synchronized void notifyAudioStreamStopped(Station station, int streamDurationsSeconds) {
        mHandler.post(new CmdAudioStreamStoppedNotification(station, streamDurationsSeconds));
    }

    private synchronized void notifyAudioFileStarted(AudioFileInformation audioFileInformation) {
        mHandler.post(new CmdAudioFileStartedNotification(audioFileInformation));
    }

    private synchronized void notifyAudioFileStopped(AudioFileInformation audioFileInformation) {
        mHandler.post(new CmdAudioFileStoppedNotification(audioFileInformation));
    }

    private synchronized void notifyMetadataUpdated(Song meta) {
        mHandler.post(new CmdMetaDataUpdate(meta));
    }

    private synchronized void notifyBufferPercentageUpdated(int percentFilled) {
        mHandler.post(new CmdAudioBufferPercentageUpdate(percentFilled));
    }

    private synchronized void notifyAudioFilePlaybackPaused(AudioFileInformation audioFileInformation) {
        mHandler.post(new CmdAudioFilePlaybackPausedNotification(audioFileInformation));
    }

    private void notifyAudioFilePlaybackResumed(AudioFileInformation audioFileInformation) {
        mHandler.post(new CmdAudioFilePlaybackResumedNotification(audioFileInformation));
    }

    private void notifyAudioFilePlaybackCompleted(AudioFileInformation audioFileInformation) {
        mHandler.post(new CmdAudioFilePlaybackCompletedNotification(audioFileInformation));
    }

    private synchronized void notifyAudioFileCurrentPositionUpdated(int currentPosition) {
        mHandler.post(new CmdAudioCurrentPositionUpdate(currentPosition));
    }

    private synchronized void notifyAudioFileTotalDurationUpdate(int totalDuration) {
        mHandler.post(new CmdAudioFileTotalDurationUpdate(totalDuration));
    }

    private void notifyAdswizzAvailable(AdswizzInfo adswizzInfo) {
        mHandler.post(new CmdAdswizzAvailable(adswizzInfo));
    }

    private void notifyAudioStatusUpdated(CommonStringResId messageStringId) {
        mHandler.post(new CmdStatusUpdate(messageStringId));
    }


    /**
     * Each Cmd class keeps the event's value, or a reference to its object, in a field at post
     * time, so the player's later reports do not change what this callback delivers.
     */
    private class CmdAudioFileTotalDurationUpdate implements Runnable {

        private final int totalDuration;

        public CmdAudioFileTotalDurationUpdate(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        @Override
        public void run() {
            // Listeners must not register or unregister from inside a callback: changing an
            // ArrayList during an enhanced for loop makes it throw
            // ConcurrentModificationException.
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioTotalDurationUpdate(totalDuration);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::TotalDuration(ms)>";
        }
    }

    private class CmdAudioCurrentPositionUpdate implements Runnable {

        private final int currentPosition;

        public CmdAudioCurrentPositionUpdate(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioCurrentPositionUpdate(currentPosition);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::CurrentPostion(ms)>" + currentPosition;
        }
    }

    /**
     * Carries the buffer value exactly as reportBufferPercentageFilled received it.
     */
    private class CmdAudioBufferPercentageUpdate implements Runnable {

        private final int bufferPercentFilled;

        public CmdAudioBufferPercentageUpdate(int percentFilled) {
            this.bufferPercentFilled = percentFilled;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioBufferStatusUpdate(bufferPercentFilled);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::BufferFilled%>" + bufferPercentFilled;
        }
    }

    /**
     * Only posted when reportAdswizzAvailable saw a non-null value, so listeners never get null
     * here.
     */
    private class CmdAdswizzAvailable implements Runnable {

        public final AdswizzInfo adswizzInfo;

        public CmdAdswizzAvailable(AdswizzInfo adswizzInfo) {
            this.adswizzInfo = adswizzInfo;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAdswizzAvailable(adswizzInfo);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::Adswizz>" + adswizzInfo;
        }
    }

    /**
     * Holds the Song reference itself, so listeners see any later changes made to that same
     * object.
     */
    private class CmdMetaDataUpdate implements Runnable {

        private final Song meta;

        public CmdMetaDataUpdate(Song _meta) {
            this.meta = _meta;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onMetaDataUpdate(this.meta);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::Metadata>" + meta;
        }
    }


    /**
     * Posted for every non-null completion report, with no pairing against start or stop.
     */
    private class CmdAudioFilePlaybackCompletedNotification implements Runnable {

        public final AudioFileInformation audioFileInfo;

        public CmdAudioFilePlaybackCompletedNotification(AudioFileInformation audioFileInfo) {
            this.audioFileInfo = audioFileInfo;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioFilePlaybackCompleted(audioFileInfo);
            }
        }

        @Override
        public String toString() {
            return "Audio:::AudioFileResumed";
        }
    }


    /**
     * Resumed and paused events are ungated, so several resumes in a row all reach listeners.
     */
    private class CmdAudioFilePlaybackResumedNotification implements Runnable {

        private final AudioFileInformation audioFileInformation;

        public CmdAudioFilePlaybackResumedNotification(AudioFileInformation audioFileInformation) {
            this.audioFileInformation = audioFileInformation;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioFilePlaybackResumed(this.audioFileInformation);
            }
        }

        @Override
        public String toString() {
            return "Audio:::AudioFileResumed";
        }
    }

    private class CmdAudioFilePlaybackPausedNotification implements Runnable {

        private final AudioFileInformation audioFileInformation;

        public CmdAudioFilePlaybackPausedNotification(AudioFileInformation audioFileInformation) {
            this.audioFileInformation = audioFileInformation;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioFilePlaybackPaused(this.audioFileInformation);
            }
        }

        @Override
        public String toString() {
            return "Audio:::AudioFilePaused";
        }
    }

    /**
     * Only created after reportAudioFileStopped passed its gate, so at most one is posted per
     * accepted start.
     */
    private class CmdAudioFileStoppedNotification implements Runnable {

        /**
         * Not final, but assigned only in the constructor.
         */
        private AudioFileInformation audioFileInformation;

        public CmdAudioFileStoppedNotification(AudioFileInformation audioFileInformation) {
            this.audioFileInformation = audioFileInformation;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioFilePlaybackStopped(this.audioFileInformation);
            }
        }

        @Override
        public String toString() {
            return "Audio:::FileStopped";
        }
    }

    private class CmdAudioFileStartedNotification implements Runnable {

        private AudioFileInformation audioFileInformation;

        public CmdAudioFileStartedNotification(AudioFileInformation audioFileInformation) {
            this.audioFileInformation = audioFileInformation;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioFilePlaybackStarted(this.audioFileInformation);
            }
        }

        @Override
        public String toString() {
            return "Audio:::FileStarted";
        }
    }


    /**
     * The duration is computed before posting, so time spent waiting in the handler queue does not
     * lengthen it.
     */
    private class CmdAudioStreamStoppedNotification implements Runnable {

        private final Station station;
        private final int streamDurationSeconds;

        public CmdAudioStreamStoppedNotification(Station station, int streamDurationsSeconds) {
            this.station = station;
            this.streamDurationSeconds = streamDurationsSeconds;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioStreamStopped(station, streamDurationSeconds);
            }
        }

        @Override
        public String toString() {
            return "Audio:::StreamStopped";
        }
    }

    /**
     * Created at most once per start and stop cycle, since reportStreamStarted disarms its gate
     * before posting.
     */
    private class CmdAudioStreamStartedNotification implements Runnable {

        private final Station station;


        public CmdAudioStreamStartedNotification(Station station) {
            this.station = station;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onAudioStreamStarted(station);
            }
        }

        @Override
        public String toString() {
            return "Audio:::StreamStarted";
        }
    }


    /**
     * Carries the status id to every listener; the id may be null, because the report method does
     * not check it.
     */
    private class CmdStatusUpdate implements Runnable {

        private CommonStringResId resId;

        public CmdStatusUpdate(CommonStringResId messageStringId) {
            this.resId = messageStringId;
        }

        @Override
        public void run() {
            for (AudioCoreEventsAuxiliary l : listeners) {
                l.audioCore__onStatusUpdate(this.resId);
            }
        }

        @Override
        public String toString() {
            return "Audio::Update::Core>" + resId;
        }
    }
}
