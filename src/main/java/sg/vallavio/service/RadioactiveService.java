/*
 * Runs radio-stream and local-file playback in a background Android service and mirrors its state
 * in an ongoing notification. Bound clients call the binder stub, which turns serialized byte
 * arrays back into stations or file descriptions and posts play, stop, pause and resume runnables
 * to a main-thread Handler. The MusicPlayer reports back through the audioCore__ callbacks, which
 * broadcast to registered listeners via ServiceCallbacksManager and refresh the notification's
 * RemoteViews. Notification buttons re-enter the service through onStartCommand, audio-focus
 * changes stop or resume the stream, and an airplane-mode receiver restarts playback when airplane
 * mode is switched off. A start command carrying extras must build the notification before a
 * stream starts, because startForeground and updateNotification use it.
 */
package sg.vallavio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.vallavio.Constants;
import sg.vallavio.R;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.app.CommonStringResId;
import sg.vallavio.audio.AudioCoreEventsAuxiliary;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.MusicPlayerException;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;

/**
 * Common Background service with player playback functionality
 * 1: Playback commands are posted to a Handler on the Main Thread
 * 2: Remote clients talk to it through the AIDL binder interface
 * 3: Using callbacks for notifying registered listeners
 *
 */
public class RadioactiveService extends Service implements AudioCoreEventsAuxiliary {
    /**
     * Tag for service lifecycle and command logs; failures inside the play commands log under
     * Constants.LOG_TAG instead.
     */
    public static final String SERVICE_LOGTAG = "RadioactiveService";
    /** maximum download tasks at one time **/
    public static final int MAX_DL_TASKS_RUNNING = 3;
    /**
     * Action of the notification's play/stop button; it arrives in onStartCommand and either stops
     * the player or replays lastPlayedStation.
     */
    public static final String ACTION_PLAYSTOP = "sg.vallavio.service.ACTION_PLAYSTOP";
    /**
     * Action of the notification's close view; onStartCommand stops playback, leaves the
     * foreground, cancels the notification and sets isNotificationClosed.
     */
    public static final String ACTION_CLOSE = "notification.ACTION_CLOSE";
    /**
     * Boolean extra read only when the first notification is built; false makes updateNotification
     * hide the play/stop button.
     */
    public static final String NOTIFICATION_USE_BUTTONS_FLAG = "sg.vallavio.service.notification.useButtons";
    /**
     * Extra holding a fully qualified activity class name, loaded by reflection to become the
     * notification's tap target.
     */
    public static final String NOTIFICATION_LAUNCH_ACTIVITY_CLASS = "sg.vallavio.service.notification.launchClass";
    /**
     * Request code of the play/stop PendingIntent; the close PendingIntent is created with request
     * code 0.
     */
    private static final int REQUEST_ACTION_PLAYSTOP = 101;
    /**
     * One id shared by startForeground, notify and cancel, so every call acts on the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 999;

    /**
     * Define the aidl implementation of IRadioactiveService to be called by Remote
     * Client later
     **/
    private final IRadioactiveService.Stub m_binder = new IRadioactiveServiceStub();
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the service, which is
     * the main thread, so posted commands run there one after another.
     */
    private final Handler mHandler = new Handler();
    /** Callbacks manager for local notifications or IRadioactiveServiceCallback **/
    private ServiceCallbacksManager callbacksManager = null;
    /**
     * Created in onCreate with this service as its event sink, so the player's events come back
     * through the audioCore__ methods below.
     */
    private MusicPlayer musicPlayer = null;
    /**
     * Set in onTaskRemoved and never cleared; from then on updateNotification and
     * toggleLoadingCircle post nothing.
     */
    private boolean isTaskRemoved = false;
    /**
     * True only after a transient focus loss stopped the player, so a later focus gain resumes
     * only in that case and not after a permanent loss.
     */
    private boolean stoppedByIncoming = false;
    /**
     * Set by the close action and cleared when a stream starts or the play/stop button replays;
     * while set, loading-circle and stream-stopped updates leave the notification alone.
     */
    private boolean isNotificationClosed = false;
    private AudioManager audioManager;
    /**
     * Updated on every stream start and stop; replayed by the play/stop button, airplane-mode
     * recovery and focus resume, and used as fallback text for empty song metadata.
     */
    private Station lastPlayedStation;
    /**
     * Last configuration received over the binder, reused whenever playback is restarted without a
     * client request.
     */
    private AdswizzConfiguration adswizzConfiguration;
    private NotificationManager mNotificationManager;
    private ExecutorService downloadTasksExecutor;
    /**
     * Built at most once; the null check in setNotificationPendingIntentClass keeps the first one.
     */
    private PendingIntent pendingIntent = null;
    /**
     * Built by the first start command with extras and never rebuilt; updateNotification replaces
     * its contentView each time.
     */
    private Notification notification;
    private boolean bUseButtonsForNotification;

    /** Views for custom notification panel **/
    private RemoteViews remoteViews;
    /**
     * Replaced on every play command, after the previous listener's focus is abandoned.
     */
    private AudioFocusListener audioFocusListener;


    //--------------------------------------------------------------------------------------------------
    @Override
    public IBinder onBind(final Intent intent) {
        // The same stub instance serves every binding client.
        return m_binder;
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before anything else so the readiness broadcast and later player events have
        // somewhere to go.
        callbacksManager = new ServiceCallbacksManager();
        // Readiness is announced before the player exists; a client reacting at once still reaches
        // the stub, whose commands run later on the Handler.
        callbacksManager.broadcastServiceReady();

        // Pool capped at MAX_DL_TASKS_RUNNING threads; onDestroy shuts it down with shutdownNow.
        downloadTasksExecutor = Executors.newFixedThreadPool(MAX_DL_TASKS_RUNNING);

        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // The player shares this Handler, so its work and the posted commands run on the same
        // thread.
        musicPlayer = new MusicPlayer(this, mHandler, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        // Only airplane-mode changes are received; onDestroy unregisters this receiver.
        registerReceiver(outsideEventsReceiver, filter);

        // With one argument setThreadPriority changes the calling thread, here the main thread
        // that also runs the posted commands.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    }


    //--------------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips both the notification setup and the action handling.
        if (intent != null) {
            // The notification is built only on the first start that carries extras; extras on
            // later starts are ignored.
            if (intent.getExtras() != null && notification == null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.ic_radio);
                builder.setOngoing(false);
                notification = builder.build();

                // Notification Pending Intent--------------------------------------------------------
                setNotificationPendingIntentClass(intent.getExtras().getString(NOTIFICATION_LAUNCH_ACTIVITY_CLASS));

                // Notification Details---------------------------------------------------------------
                bUseButtonsForNotification = intent.getExtras().getBoolean(NOTIFICATION_USE_BUTTONS_FLAG);
                // Remote views are only prepared here, and only when the notification was not
                // closed at that moment.
                if (!isNotificationClosed) prepareRemoteViews();
            }
            final String action = intent.getAction();
            if (!StringUtils.IsNullOrEmpty(action)) {

                // Example: while a stream plays, a press stops it with stop(true); while stopped,
                // it replays the remembered station. The loading circle is shown first and hidden
                // again by the stream callbacks or by the failure branch.
                if (action.equals(ACTION_PLAYSTOP)) {
                    toggleLoadingCircle(true);
                    if (musicPlayer.getStatus().isPlaying()) {
                        musicPlayer.stop(true);
                    } else {
                        if (lastPlayedStation != null) {
                            try {
                                // Called directly rather than through CmdPlay, so no audio focus
                                // is requested for this replay.
                                musicPlayer.playStation(lastPlayedStation, true);
                                isNotificationClosed = false;
                            } catch (MusicPlayerException e) {
                                toggleLoadingCircle(false);
                            }
                        }
                    }
                }

                // Closing stops a playing stream first, then drops the foreground state and the
                // notification; isNotificationClosed keeps later stop events from posting it
                // again.
                if (action.equals(ACTION_CLOSE)) {
                    if (musicPlayer.getStatus().isPlaying()) {
                        musicPlayer.stop(true);
                    }
                    stopForeground(true);
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    isNotificationClosed = true;
                }
            }
        }

        // The superclass result decides how the system restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the named class by reflection and makes the notification tap open it; REORDER_TO_FRONT
     * brings an existing instance of that activity forward. A null name or an unknown class leaves
     * pendingIntent null and the notification without a tap action.
     */
    private void setNotificationPendingIntentClass(String className) {
        if (pendingIntent == null && className != null) {
            try {
                final Class<?> launcherClass = Class.forName(className);
                final Intent notificationIntent = new Intent(getApplicationContext(), launcherClass);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pendingIntent;
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    public boolean stopPlaybackIfNecessary() {
        // The return value reflects the state at the time of the check; the stop itself runs later
        // on the Handler.
        boolean status = false;
        if (musicPlayer.isPlaying()) {
            mHandler.post(new CmdStop(false));
            status = true;
        }

        return status;
    }

    //--------------------------------------------------------------------------------------------------
    public boolean startPlaybackIfNecessary() {
        // Returns true whenever the player is idle, even when lastPlayedStation is null and the
        // posted CmdPlay therefore does nothing.
        boolean status = false;
        if (!musicPlayer.isPlaying()) {
            mHandler.post(new CmdPlay(lastPlayedStation, adswizzConfiguration, false));
            status = true;
        }

        return status;
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(SERVICE_LOGTAG, "RadioactiveService Destroyed");

        // shutdownNow interrupts running download tasks and drops queued ones.
        downloadTasksExecutor.shutdownNow();

        // CookieSyncManager sync is stopped only below Lollipop.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        unregisterReceiver(outsideEventsReceiver);
        // Runs the stop inline instead of posting it, so the player is stopped before onDestroy
        // returns.
        new CmdStop(true).run();
        // Focus is released only if a play command ever requested it.
        if (audioFocusListener != null) audioManager.abandonAudioFocus(audioFocusListener);
    }


    //--------------------------------------------------------------------------------------------------
    protected void aux__notifyStopPlayback() {
        // Used by the play commands after a failed start, so listeners learn that playback did not
        // begin.
        callbacksManager.broadcastStopPlayback(musicPlayer.getStatus());
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__notifyForcedShutdown(int errorMessageResId, String previousError) {
    }


    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onStatusUpdate(final CommonStringResId statusStringResId) {
        // Every case ends in break, so no status string, including the connection-failure one sent
        // by the play commands, triggers any action.
        switch (statusStringResId) {
            case Audio__Buffering:
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioBufferStatusUpdate(final int buffStatus) {
        // CmdStop also calls this with 0 after stopping, so listeners see the buffer emptied.
        callbacksManager.broadcastMusicBufferStatusUpdated(buffStatus);
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioCurrentPositionUpdate(final int currentPos) {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioTotalDurationUpdate(final int total) {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onMetaDataUpdate(final Song metaData) {
        // Listeners get the raw song first; the notification then substitutes station data for
        // each empty field: artist becomes the station description, track the station name, cover
        // the first logo. Example: a song with track "X" and no artist on a station described "D"
        // shows artist "D" and track "X".
        callbacksManager.broadcastSongUpdate(metaData);

        String artist = "", track = "", albumartURL = "";
        if (!StringUtils.IsNullOrEmpty(metaData.getArtist())) {
            artist = metaData.getArtist();
        } else {
            if (lastPlayedStation != null) artist = lastPlayedStation.getDescription();
        }
        if (!StringUtils.IsNullOrEmpty(metaData.getTrack())) {
            track = metaData.getTrack();
        } else {
            if (lastPlayedStation != null) track = lastPlayedStation.getName();
        }
        if (!StringUtils.IsNullOrEmpty(metaData.getCoverUrl())) {
            albumartURL = metaData.getCoverUrl();
        } else {
            if (lastPlayedStation != null) {
                // A null first logo leaves no picture; the array itself must hold at least one
                // element.
                if (lastPlayedStation.getLogos()[0] != null)
                    albumartURL = lastPlayedStation.getLogos()[0].getUrl().toString();
                else
                    albumartURL = "";
            }
        }

        // updateNotification also decides the play/stop icon from the player's current status.
        updateNotification(artist, track, albumartURL);
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAdswizzAvailable(AdswizzInfo adswizzInfo) {
        // Ad information is only forwarded to listeners; the notification is not changed.
        callbacksManager.broadcastAdswizzAvailable(adswizzInfo);
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onStopTimerActivated() {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioStreamStarted(final Station station) {
        // Order matters: the station is remembered and the closed flag cleared before
        // startForeground posts the prebuilt notification, and the loading circle is hidden before
        // the text and logo are refreshed.
        callbacksManager.broadcastStartPlayback(musicPlayer.getStatus());
        lastPlayedStation = station;
        isNotificationClosed = false;
        startForeground(NOTIFICATION_ID, notification);
        toggleLoadingCircle(false);
        updateNotification(station.getDescription(), station.getName(), firstLogoUrl(station));
    }

    //--------------------------------------------------------------------------------------------------
    private void prepareRemoteViews() {
        // The button intents target this service, so taps come back through onStartCommand
        // carrying ACTION_PLAYSTOP or ACTION_CLOSE.
        remoteViews = new RemoteViews(getPackageName(), R.layout.music_control_notification_small);

        // PlayStop Button---------------------------------------------------------------------------
        final Intent playStopIntent = new Intent(getApplicationContext(), RadioactiveService.class);
        playStopIntent.setAction(ACTION_PLAYSTOP);
        final PendingIntent playStopPendingIntent =
                PendingIntent.getService(getApplicationContext(), REQUEST_ACTION_PLAYSTOP, playStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.music_control_nofitication_small__btn_playstop, playStopPendingIntent);

        // Close Button------------------------------------------------------------------------------
        final Intent closeIntent = new Intent(getApplicationContext(), RadioactiveService.class);
        closeIntent.setAction(ACTION_CLOSE);
        final PendingIntent closePendingIntent =
                PendingIntent.getService(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.music_control_notification_close_view, closePendingIntent);

        // Loading View------------------------------------------------------------------------------
        remoteViews.setProgressBar(R.id.music_control_notification__loading_circle, 0, 0, true);
    }

    //--------------------------------------------------------------------------------------------------
    /** The station's first logo URL, or "" when it has none, for the notification picture. */
    private static String firstLogoUrl(Station station) {
        // Indexes element 0, so the station must have at least one logo entry, even if null.
        return station.getLogos()[0] != null ? station.getLogos()[0].getUrlString() : "";
    }

    //--------------------------------------------------------------------------------------------------
    private void updateNotification(String artist, String track, String imageUrl) {
        // The texts and icons are written into the shared RemoteViews, which is then assigned to
        // the notification and posted under NOTIFICATION_ID.
        remoteViews.setTextViewText(R.id.music_control_nofitication_small__lbl_artist, artist);
        remoteViews.setTextViewText(R.id.music_control_nofitication_small__lbl_track, track);
        // A stop icon is shown while the player reports playing and a play icon otherwise, so the
        // button shows the action a press would take.
        if (musicPlayer.getStatus().isPlaying())
            remoteViews.setImageViewResource(R.id.music_control_nofitication_small__btn_playstop, R.drawable.notification__btn_stop);
        else
            remoteViews.setImageViewResource(R.id.music_control_nofitication_small__btn_playstop, R.drawable.notification__btn_play);
        remoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.GONE);

        // Only hides the button; toggleLoadingCircle(false) makes it visible again regardless of
        // this flag.
        if (!bUseButtonsForNotification) {
            remoteViews.setViewVisibility(R.id.music_control_nofitication_small__btn_playstop, View.GONE);
        }

        notification.contentView = remoteViews;

        // After the task is removed the views are still updated but nothing is posted.
        if (!isTaskRemoved) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
            // Picasso loads the image asynchronously into the RemoteViews and re-posts the
            // notification under the same id when done; an empty URL keeps the current picture.
            if (!StringUtils.IsNullOrEmpty(imageUrl))
                Picasso.with(this).load(imageUrl).into(notification.contentView, R.id.music_control_notification_small__img_albumart, NOTIFICATION_ID, notification);
        }
    }

    //--------------------------------------------------------------------------------------------------
    private void toggleLoadingCircle(boolean bShow) {
        // Shows the spinner in place of the play/stop button, or the reverse, and re-posts the
        // notification; skipped once the task was removed or the user closed the notification.
        if (!isTaskRemoved) {
            if (!isNotificationClosed) {
                if (bShow) {
                    remoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.music_control_nofitication_small__btn_playstop, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.music_control_notification__loading_circle, View.GONE);
                    remoteViews.setViewVisibility(R.id.music_control_nofitication_small__btn_playstop, View.VISIBLE);
                }
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioStreamStopped(final Station station,
                                                final int streamDurationSeconds) {
        // The service stays in the foreground after a stream stops; only the close action or task
        // removal leaves it.
        callbacksManager.broadcastStopPlayback(musicPlayer.getStatus());
        lastPlayedStation = station;
        toggleLoadingCircle(false);
        if (!isNotificationClosed) {
            // Refreshing here turns the button back to the play icon, because the player no longer
            // reports playing.
            updateNotification(station.getDescription(), station.getName(), firstLogoUrl(station));
        }
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioFilePlaybackStarted(final AudioFileInformation audioFileInfo) {
        // File playback only notifies listeners; the notification is not touched.
        callbacksManager.broadcastStartPlayback(musicPlayer.getStatus());
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioFilePlaybackStopped(final AudioFileInformation audioFileInfo) {
        // As with start, only listeners hear of the stop.
        callbacksManager.broadcastStopPlayback(musicPlayer.getStatus());
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioFilePlaybackPaused(final AudioFileInformation audioFileInfo) {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioFilePlaybackResumed(final AudioFileInformation audioFileInfo) {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioFilePlaybackCompleted(final AudioFileInformation audioFileInfo) {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioStreamDropped() {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void audioCore__onAudioStreamRecovered() {
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Set before stopping, so notification updates triggered by the stop post nothing.
        isTaskRemoved = true;
        if (musicPlayer.isPlaying()) {
            musicPlayer.stop(true);
        }
        // Cancelling, leaving the foreground and stopSelf together end the service once the app's
        // task is swiped away.
        mNotificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
        stopSelf();
    }

    //--------------------------------------------------------------------------------------------------
    public boolean resumeStreamAfterInterruption(int actualVolume) {
        // Restarts the remembered station if idle; otherwise only restores the volume captured
        // when focus was requested. Returns true only when a play was posted.
        boolean status = false;
        if (!musicPlayer.isPlaying()) {
            mHandler.post(new CmdPlay(lastPlayedStation, adswizzConfiguration, false));
            status = true;
        } else {
            // Example: a listener created while the music volume was 7 sets the stream volume back
            // to 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, actualVolume, 0);
        }

        return status;
    }

    //--------------------------------------------------------------------------------------------------
    // Audio Interruption (Phone calls, ....)
    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Music-stream volume read when the play command requested focus.
         */
        private int currentVolume;

        public AudioFocusListener(int currentVolume) {
            this.currentVolume = currentVolume;
        }

        @Override
        public void onAudioFocusChange(final int focusChange) {
            // A transient loss stops and marks the player, a permanent loss stops without marking
            // so nothing resumes, and a gain resumes only a marked stop; other focus values have
            // no case and do nothing.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (musicPlayer.isPlaying()) { // if not playing do not make focus change
                        musicPlayer.stop(false);
                        stoppedByIncoming = true;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.stop(false);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    if (stoppedByIncoming) {
                        if (!musicPlayer.isPlaying()) {
                            resumeStreamAfterInterruption(currentVolume);
                            // The mark is cleared only when a resume is issued; if the player is
                            // already playing on gain, the mark stays set.
                            stoppedByIncoming = false;
                        }
                    }
                    break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    // BroadcastReceiver to get outside events notification from system
    //--------------------------------------------------------------------------------------------------
    private final BroadcastReceiver outsideEventsReceiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        //--------------------------------------------------------------------------------------------------
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null intent or context returns early.
            if (intent == null || context == null) {
                return;
            }

            final String action = intent.getAction();
            if (action != null) {

                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    final Bundle extras = intent.getExtras();

                    // Airplane mode switched off: resume playback
                    if (Boolean.FALSE.equals(extras.getBoolean("state"))) {
                        startPlaybackIfNecessary();
                    }
                }
            }
        }
    };

    //--------------------------------------------------------------------------------------------------
    /**
     * <p>
     * Audio playing commands as runnables
     * </p>
     */
    private abstract class AbstractCmdPlay implements Runnable {
        /**
         * Passed on to the MusicPlayer, marking whether a user request started the command.
         */
        public final boolean bUserAction;

        //--------------------------------------------------------------------------------------------------
        public AbstractCmdPlay(final boolean bUserAction) {
            super();
            this.bUserAction = bUserAction;
        }

        //--------------------------------------------------------------------------------------------------
        protected void prepareAndroidAudioSession() {
            // The previous listener is abandoned first, so only one listener holds focus at a
            // time.
            if (audioFocusListener != null) audioManager.abandonAudioFocus(audioFocusListener);
            // The current music volume is captured so a later resume after an interruption can
            // restore it.
            audioFocusListener = new AudioFocusListener(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The request's result is ignored; playback goes ahead even if focus is not granted.
            audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        //--------------------------------------------------------------------------------------------------
        protected void playStation(final Station station, final AdswizzConfiguration adswizzConfig) {
            // A null or invalid station is ignored with no callback.
            if (station != null && station.isValid()) {
                try {
                    prepareAndroidAudioSession();
                    musicPlayer.playStation(station, adswizzConfig, bUserAction);
                } catch (final Throwable e) {
                    e.printStackTrace();
                    Log.e(Constants.LOG_TAG, StringUtils.EmptyIfNull(e.getMessage()));
                    audioCore__onStatusUpdate(CommonStringResId.Audio__errConnFailed);
                    aux__notifyStopPlayback();
                }
            }
        }
    }


    //--------------------------------------------------------------------------------------------------
    /**
     * <p>
     * Audio Playing Commands: CmdPlay
     * </p>
     */
    private class CmdPlay extends AbstractCmdPlay {
        private final AdswizzConfiguration configuration;
        private final Station station;

        //--------------------------------------------------------------------------------------------------
        public CmdPlay(final boolean bUserAction) {
            // With a null station, run does nothing.
            this(null, null, bUserAction);
        }

        //--------------------------------------------------------------------------------------------------
        public CmdPlay(final Station station, final AdswizzConfiguration configuration, final boolean bUserAction) {
            super(bUserAction);

            this.configuration = configuration;
            this.station = station;
        }

        //--------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            Log.i(SERVICE_LOGTAG, "Stream Play");
            // A null station makes the command a no-op, for example a resume before any station
            // has played.
            if (station != null) {
                prepareAndroidAudioSession();
                playStation(station, configuration);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    /**
     * <p>
     * Audio Playing Commands: CmdPlay LocalFile
     * </p>
     */
    private class CmdPlayAudioFile extends AbstractCmdPlay {
        private final AudioFileInformation audioFileInfo;

        //--------------------------------------------------------------------------------------------------
        public CmdPlayAudioFile(final AudioFileInformation audioFileInfo, final boolean bUserAction) {
            super(bUserAction);
            this.audioFileInfo = audioFileInfo;
        }

        //--------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            // A null or invalid file description is ignored, like an invalid station.
            if (audioFileInfo != null && audioFileInfo.isValid()) {
                try {
                    prepareAndroidAudioSession();
                    // Local files go through the same audio-focus setup as streams.
                    musicPlayer.playAudioFile(audioFileInfo, bUserAction);
                } catch (final Throwable e) {
                    e.printStackTrace();
                    Log.e(Constants.LOG_TAG, StringUtils.EmptyIfNull(e.getMessage()));
                    audioCore__onStatusUpdate(CommonStringResId.Audio__errConnFailed);
                    aux__notifyStopPlayback();
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    /**
     * <p>
     * Audio Playing Commands: CmdStop
     * </p>
     */
    private class CmdStop implements Runnable {
        private final boolean bUserAction;

        //--------------------------------------------------------------------------------------------------
        public CmdStop(final boolean bUserAction) {
            this.bUserAction = bUserAction;
        }

        //--------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            Log.i(SERVICE_LOGTAG, "Stream Disconnect");

            // Stops the player, then sends buffer status 0 to listeners.
            musicPlayer.stop(bUserAction);
            audioCore__onAudioBufferStatusUpdate(0);
        }
    }

    //--------------------------------------------------------------------------------------------------
    private class IRadioactiveServiceStub extends IRadioactiveService.Stub {
        @Override
        public void doQuit() throws RemoteException {
            // Kills the whole process at once, so onDestroy and its cleanup do not run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }


        //------------------------------------------------------------------------
        // IRadioactiveService binder interface implmentation
        //------------------------------------------------------------------------
        @Override
        public void registerCallback(final IRadioactiveServiceCallback cb) throws RemoteException {
            // Callbacks are stored by ServiceCallbacksManager, which performs all the broadcasts
            // above.
            callbacksManager.registerCallback(cb);
        }

        //----------------------------------------------------------------------------------------
        @Override
        public void unregisterCallback(IRadioactiveServiceCallback cb) throws RemoteException {
            callbacksManager.unregisterCallback(cb);
        }

        //----------------------------------------------------------------------------------------
        @Override
        public void doStartPlaybackWithStation(byte[] musicStation,
                                               byte[] adswizzConfiguration)
                throws RemoteException {

            // Both arguments arrive as serialized byte arrays; the configuration is stored even
            // when the station is null, so later restarts use it.
            Station station = (Station) MiscUtils.bytesToObject(musicStation);
            RadioactiveService.this.adswizzConfiguration =
                    (AdswizzConfiguration) MiscUtils.bytesToObject(adswizzConfiguration);

            if (station != null) {
                // Posted with user action true, unlike the restarts from focus or airplane-mode
                // changes.
                mHandler.post(
                        new CmdPlay(
                                station,
                                RadioactiveService.this.adswizzConfiguration,
                                true));
            }
        }

        //----------------------------------------------------------------------------------------
        /** Get Player Status as byte array **/
        @Override
        public byte[] getStatus() {
            // The status is returned as serialized bytes, matching the byte-array form of the
            // other binder arguments.
            return MiscUtils.objectToBytes(musicPlayer.getStatus());
        }

        //----------------------------------------------------------------------------------------
        /** Stop the Playback **/
        @Override
        public void doStopPlayback() throws RemoteException {
            // The stop is posted, so it runs after any commands already queued.
            mHandler.post(new CmdStop(true));
        }

        //----------------------------------------------------------------------------------------
        /** Pause Playing Local Audio File **/
        @Override
        public void doPausePlayback() throws RemoteException {
            // Pausing affects only file playback, yet listeners receive a stop broadcast.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    musicPlayer.pauseAudioFilePlayback();
                    callbacksManager.broadcastStopPlayback(musicPlayer.getStatus());
                }
            });
        }

        //----------------------------------------------------------------------------------------
        /** Resume Playing Local Audio File **/
        @Override
        public void doResumePlayback() {
            // Resuming is announced as a start broadcast, mirroring the pause.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    musicPlayer.resumeAudioFilePlayback();
                    callbacksManager.broadcastStartPlayback(musicPlayer.getStatus());
                }
            });
        }

        //----------------------------------------------------------------------------------------
        /** Play Local Audio File **/
        @Override
        public void doStartPlaybackWithAudioFile(byte[] audioFileInformationBytes) throws RemoteException {
            AudioFileInformation audioFileInformation =
                    (AudioFileInformation) MiscUtils.bytesToObject(audioFileInformationBytes);

            // A byte array that yields null posts nothing.
            if (audioFileInformation != null) {
                mHandler.post(new CmdPlayAudioFile(audioFileInformation, true));
            }
        }
    }
}
