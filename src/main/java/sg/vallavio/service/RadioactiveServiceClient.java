/*
 * Connects UI code to the playback service through a bound AIDL interface and republishes what the
 * service reports as RxJava streams. When the binding arrives, the client registers its callback
 * and pushes the service's current status. From then on, callback invocations feed the status,
 * song and ad subjects. Player commands serialise their arguments with MiscUtils and are skipped
 * while no service reference is held. The instance's monitor guards the service reference, the
 * bound flag and the notification settings; connect, disconnect, the commands and both connection
 * handlers take it.
 */
package sg.vallavio.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import sg.vallavio.Constants;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.MiscUtils;

/**
 * The app's one link to RadioactiveService. connect starts and binds the service and registers a
 * callback whose reports feed the observables; the player commands go to the bound service and
 * are dropped while it is not bound. Emissions may come on binder threads.
 */
public class RadioactiveServiceClient {

    /**
     * Eager singleton: every caller shares the same subjects and binding, so one disconnect
     * unbinds for all of them.
     */
    private static final RadioactiveServiceClient instance = new RadioactiveServiceClient();

    public static RadioactiveServiceClient getInstance() {
        return instance;
    }

    /** Keeps the last status, so every new subscriber gets the current one. */
    private final Subject<MusicPlayerStatus, MusicPlayerStatus> statusSubject =
            BehaviorSubject.<MusicPlayerStatus>create().toSerialized();
    /** Starts with null: no song metadata yet. */
    private final Subject<Song, Song> songSubject =
            BehaviorSubject.create((Song) null).toSerialized();
    /** Ads are not replayed, so a finished ad is not shown again to a later subscriber. */
    private final Subject<AdswizzInfo, AdswizzInfo> adswizzSubject =
            PublishSubject.<AdswizzInfo>create().toSerialized();

    /**
     * Null until onServiceConnected, and null again after disconnect or onServiceDisconnected.
     * Every command checks it before calling the service.
     */
    private IRadioactiveService service;
    /**
     * True from a successful bindService until disconnect. It can be true while service is still
     * null: between binding and the connection callback, or after the service's process has died.
     */
    private boolean bound;
    /**
     * While this is null, connect puts no notification extras on the start intent.
     */
    private String notificationActivityClassName;
    private boolean useNotificationButtons;

    private RadioactiveServiceClient() {
    }

    public Observable<MusicPlayerStatus> getPlayerStatusObservable() {
        return statusSubject;
    }

    /**
     * The first value a subscriber receives is null until the service reports a song, so
     * subscribers must handle a null Song.
     */
    public Observable<Song> getSongObservable() {
        return songSubject;
    }

    /**
     * Only ads reported after subscribing arrive. This includes the empty AdswizzInfo that
     * dismissAdwizzEvent pushes.
     */
    public Observable<AdswizzInfo> getAdwizzInfoObservable() {
        return adswizzSubject;
    }

    /**
     * The activity the notification opens and whether it shows the play/stop button. They go with
     * the service's start intent on the next connect.
     */
    public synchronized void setNotificationAttributes(String activityClassName, boolean useNotificationButtons) {
        // Only connect reads these values, so a change made while bound takes effect after the
        // next disconnect and connect.
        this.notificationActivityClassName = activityClassName;
        this.useNotificationButtons = useNotificationButtons;
    }

    public synchronized void connect(Context ctx) {
        // A second call while bound returns without starting or binding again.
        if (bound)
            return;
        // The binding is held on the application context rather than an activity, and disconnect
        // unbinds through the same application context.
        final Context app = ctx.getApplicationContext();
        final Intent intent = new Intent(app, RadioactiveService.class);
        // The two extras are added together and only when an activity class is set; the buttons
        // flag is never sent on its own.
        if (notificationActivityClassName != null) {
            intent.putExtra(RadioactiveService.NOTIFICATION_LAUNCH_ACTIVITY_CLASS, notificationActivityClassName);
            intent.putExtra(RadioactiveService.NOTIFICATION_USE_BUTTONS_FLAG, useNotificationButtons);
        }
        // Starting the service before binding keeps it running after unbinding, instead of tying
        // its life to this binding.
        app.startService(intent);
        // If bindService returns false, bound stays false and a later connect tries again. The
        // service has already been started by then.
        bound = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void disconnect(Context ctx) {
        if (!bound)
            return;
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "unregisterCallback failed", e);
            }
            // Cleared here because unbindService does not call onServiceDisconnected, and commands
            // issued after this point must be skipped.
            service = null;
        }
        ctx.getApplicationContext().unbindService(connection);
        bound = false;
    }

    public synchronized void play(Station station, AdswizzConfiguration configuration) {
        if (service != null) {
            try {
                // Both arguments cross the process boundary as Java-serialised bytes. If
                // serialising one fails, MiscUtils returns null and the service receives null for
                // it.
                service.doStartPlaybackWithStation(MiscUtils.objectToBytes(station), MiscUtils.objectToBytes(configuration));
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "play station failed", e);
            }
        }
    }

    public synchronized void play(PlaylistItem item) {
        if (service != null) {
            try {
                // Only the item's URL is sent, wrapped in an AudioFileInformation and serialised.
                service.doStartPlaybackWithAudioFile(MiscUtils.objectToBytes(new AudioFileInformation(item.getUrl())));
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "play file failed", e);
            }
        }
    }

    /**
     * Like every command, this is dropped rather than queued while no service is held, and a
     * RemoteException is only logged.
     */
    public synchronized void stop() {
        if (service != null) {
            try {
                service.doStopPlayback();
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "stop failed", e);
            }
        }
    }

    public synchronized void pause() {
        if (service != null) {
            try {
                service.doPausePlayback();
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "pause failed", e);
            }
        }
    }

    public synchronized void resume() {
        if (service != null) {
            try {
                service.doResumePlayback();
            } catch (RemoteException e) {
                Log.e(Constants.LOG_TAG, "resume failed", e);
            }
        }
    }

    /**
     * The service keeps no ad state, so the dismissal ends here: subscribers get an empty ad,
     * which has no companion to show.
     */
    public void dismissAdwizzEvent() {
        // Not synchronized and touches no service state. The serialised subject lets this call
        // overlap with onAdswizzAvailable running on a binder thread.
        adswizzSubject.onNext(new AdswizzInfo());
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Holding the client's lock means commands and disconnect never see a service
            // reference whose callback registration is still in progress.
            synchronized (RadioactiveServiceClient.this) {
                service = IRadioactiveService.Stub.asInterface(binder);
                try {
                    // The initial getStatus push gives status subscribers a value at once, instead
                    // of waiting for the next start or stop report. If registerCallback throws,
                    // the status read is skipped, but service stays set, so commands still go
                    // through.
                    service.registerCallback(callback);
                    statusSubject.onNext((MusicPlayerStatus) MiscUtils.bytesToObject(service.getStatus()));
                } catch (RemoteException e) {
                    Log.e(Constants.LOG_TAG, "registerCallback failed", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (RadioactiveServiceClient.this) {
                // Called when the service's process dies. bound stays true, so connect will not
                // rebind; the platform calls onServiceConnected again when the service is back.
                service = null;
            }
        }
    };

    /**
     * Runs on binder threads. The subjects are serialised, so concurrent reports still emit one at
     * a time, and reports with empty bodies are ignored.
     */
    private final IRadioactiveServiceCallback callback = new IRadioactiveServiceCallback.Stub() {
        @Override
        public void onVersionUpdated(boolean versionUpdated, boolean versionObsolete) {
        }

        @Override
        public void onFileDownloadOperationCompleted(String fileUrl, boolean completedWithError) {
        }

        @Override
        public void onStartPlayback(byte[] playerStatus) {
            // Start and stop reports both carry the full status, so the subject simply takes the
            // newest one. Bytes that cannot be read are emitted as null.
            statusSubject.onNext((MusicPlayerStatus) MiscUtils.bytesToObject(playerStatus));
        }

        @Override
        public void onStopPlayback(byte[] playerStatus) {
            statusSubject.onNext((MusicPlayerStatus) MiscUtils.bytesToObject(playerStatus));
        }

        @Override
        public void onMusicBufferStatusUpdated(int percentFilled) {
        }

        @Override
        public void onStationChanged(byte[] station) {
        }

        @Override
        public void onSongUpdated(byte[] song) {
            // A null or unreadable song becomes a null emission, the same value the subject
            // started with.
            songSubject.onNext((Song) MiscUtils.bytesToObject(song));
        }

        @Override
        public void onAdswizzAvailable(String adswizzInfo) {
            try {
                // Malformed JSON is logged and dropped, so ad subscribers receive nothing for that
                // report.
                adswizzSubject.onNext(new AdswizzInfo(new JSONObject(adswizzInfo)));
            } catch (JSONException e) {
                Log.e(Constants.LOG_TAG, "bad ad info: " + adswizzInfo, e);
            }
        }
    };
}
