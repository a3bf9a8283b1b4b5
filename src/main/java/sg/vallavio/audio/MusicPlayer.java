/*
 * Holds at most one active player in sharedPlayer: a BassStreamPlayer for a station or an
 * AudioFilePlayer for a file. Each play request stops and drops the current player, records the
 * new state in a MutableMusicPlayerStatus, starts the new player and registers the shared listener
 * on it. Every public method is synchronized on the instance, so calls from different threads run
 * one after another. Pause, resume and progress calls act only when a file player is current.
 */
package sg.vallavio.audio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import sg.vallavio.Constants;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.bass.BassStreamPlayer;
import sg.vallavio.audio.file.AudioFilePlayer;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.MiscUtils;

/**
 * The class represents current music player with mutual exclusive access methods.
 */
public class MusicPlayer {

    private final Context context;
    private final Handler mHandler ;
    private final AudioCoreEventsAuxiliary auxiliary ;
    private final MutableMusicPlayerStatus musicPlayerStatus ;

    private StreamPlayer sharedPlayer ;
    private AdswizzConfiguration configuration;

	public MusicPlayer(final Context context, final Handler handler, final AudioCoreEventsAuxiliary auxiliary){
        this.context = context;
        this.mHandler = handler;
        this.auxiliary = auxiliary;
        musicPlayerStatus = new MutableMusicPlayerStatus();
        this.configuration = new AdswizzConfiguration(null, new AdswizzParams(MiscUtils.getDeviceId(context)));
	}

    /**
     * A non-null configuration replaces the stored one and is reused by later calls to the
     * two-argument overload; null keeps the current one.
     */
    public synchronized void playStation(final Station station, final AdswizzConfiguration configuration, final boolean bUserAction) throws MusicPlayerException {
        if (station == null || !station.isValid()) {
            throw new IllegalArgumentException(MusicPlayer.class.getName() + " > Station cannot be null or invalid");
        }
        if (configuration != null) {
            this.configuration = configuration;
        }
        play(station, this.configuration, null, bUserAction);
    }

	public synchronized void playStation(final Station station, final boolean bUserAction) throws MusicPlayerException {
        if (station == null || !station.isValid()) {
            throw new IllegalArgumentException(MusicPlayer.class.getName() + " Station cannot be null or invalid");
        }
		play(station, this.configuration, null, bUserAction);
	}

    /**
     * audioFileInformation must not be null, because its URL is read before any check.
     */
    public synchronized void playAudioFile(final AudioFileInformation audioFileInformation, final boolean bUserAction) throws MusicPlayerException {
        musicPlayerStatus.playingFile(audioFileInformation.getUrl());
        play(null, null, audioFileInformation, bUserAction);
    }

	/**
	 * Public callers pass exactly one of station and audioFileInformation. bUserAction goes both
	 * to stopping the old player and to building the new one.
	 */
	private synchronized void play(final Station station,
                                   final AdswizzConfiguration configuration,
                                   final AudioFileInformation audioFileInformation,
                                   final boolean bUserAction) throws MusicPlayerException {
        stop(bUserAction);
        // start station thread
        if (station != null && audioFileInformation == null) {
            final BassStreamPlayer bassStreamPlayer = new BassStreamPlayer(station, configuration, bUserAction, mHandler);
            // Status reads PLAYING as soon as the streaming thread is requested, before the stream
            // is ready; isPlaying asks the player itself about readiness.
            musicPlayerStatus.playingStation(station.getId());
            bassStreamPlayer.openStreamingThread();
            sharedPlayer = bassStreamPlayer;
        } else if (station == null && audioFileInformation != null) {
            musicPlayerStatus.playingFile(audioFileInformation.getUrl());
            final AudioFilePlayer audioFilePlayer = new AudioFilePlayer(context, audioFileInformation, bUserAction, mHandler);
            audioFilePlayer.play();
            sharedPlayer = audioFilePlayer;
        }
        sharedPlayer.registerListeners(auxiliary);
	}
	
	public synchronized void stop(final boolean bUserAction) {
		Log.i(Constants.LOG_TAG, "MusicPlayer stopping...");
		// Clearing sharedPlayer makes pause, resume, progress and isPlaying inert until the next
		// play.
		if(sharedPlayer != null){
			sharedPlayer.killPlayer(bUserAction);
			sharedPlayer = null;
		}
        musicPlayerStatus.stopped();
    }

    public synchronized void updateMediaPlayerProgress(final int progress) {
        Log.i(Constants.LOG_TAG, "MusicPlayer progress updating..." + progress);
        // Zero or negative progress values are ignored, as is any progress while a station
        // streams.
        if (progress > 0 && sharedPlayer instanceof AudioFilePlayer) {
            ((AudioFilePlayer) sharedPlayer).updateCurrentProgress(progress);
        }
    }

    public synchronized void pauseAudioFilePlayback() {
        Log.i(Constants.LOG_TAG, "MusicPlayer pausing audio file playback...");
        // Only file playback can be paused; the status changes before the player is told.
        if (sharedPlayer instanceof AudioFilePlayer) {
            musicPlayerStatus.pause();
            ((AudioFilePlayer)sharedPlayer).pause();
        }
    }

    public synchronized void resumeAudioFilePlayback() {
        Log.i(Constants.LOG_TAG, "MusicPlayer resuming audio file playback...");
        if (sharedPlayer instanceof AudioFilePlayer) {
            musicPlayerStatus.resume();
            ((AudioFilePlayer)sharedPlayer).resume();
        }
    }

    public synchronized MusicPlayerStatus getStatus(){
        return musicPlayerStatus;
    }

	/**
	 * Unlike the status flag, this asks the player whether it is still running and ready, so it
	 * can be false while the status says PLAYING.
	 */
	public synchronized boolean isPlaying() {
		return sharedPlayer != null && sharedPlayer.isNotShutdown() && sharedPlayer.isReady();
	}

    public synchronized void freeAudioResources()
    {
        // Only stream players are asked to free resources; with a file player or no player this
        // does nothing.
        if ( sharedPlayer instanceof BassStreamPlayer )
        {
            ((BassStreamPlayer)sharedPlayer).freeResources();
        }
    }
}
