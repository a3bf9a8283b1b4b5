/*
 * Drives StreamPlayerActivity together with a bound RadioactiveService. openPlayer is the shared
 * setup: it syncs, selects a station, stores the user profile, binds the audio service and builds
 * the activity, and it keeps both controllers in fields so tearDown can pause and destroy them.
 * Tests that swap Rx's computation scheduler or fix the Joda clock depend on tearDown's resets, so
 * neither leaks into the next test. Results appear asynchronously, so each check is a condition
 * polled by Host.waitUntil rather than a direct assert.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.service.RadioactiveService;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5: the player plays the selected station, shows the stream's song, in the notification
 * too, and its companion ad, and stops; it names the programme on air.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerActivityTest {

    /**
     * Every test opens the player before it ends, so tearDown always has both controllers to
     * release.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RadioactiveService> audio;
    private ActivityController<StreamPlayerActivity> player;

    @After
    public void tearDown() {
        // Clears any TestScheduler hook and the fixed clock, so later tests get real computation
        // threads and real time.
        RxJavaHooks.reset();
        DateTimeUtils.setCurrentMillisSystem();
        // The activity is paused before the service it is bound to is destroyed.
        player.pause();
        audio.destroy();
    }

    @Test
    public void playShowsTheStreamsSongAndStopShowsPlayAgain() throws Exception {
        final StreamPlayerActivity activity = openPlayer("gfm1");
        // The history comes from the same API the station is served from. The song shown must be
        // one of these items, which shows it came from the stream and not from a fixed value.
        final List<PlayoutHistoryItem> history = new RadioactiveApiClient(new URL(ApiStandIn.BASE_URL + "/api/"),
                new URL(ApiStandIn.BASE_URL + "/adswizz/"), new URL(ApiStandIn.BASE_URL + "/songs/"), app)
                .getPlayoutHistoryForStation("gfm1");

        // a new station plays at once (the screen clicks play itself), and the song comes from the stream
        Host.waitUntil("the stream's song", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Artist and track must both match the same history item, not two different items.
                return isInHistory(history, text(activity, R.id.player__lbl_artist), text(activity, R.id.player__lbl_track))
                        && activity.getStopButton().getVisibility() == View.VISIBLE;
            }
        });
        // the notification shows that song, with its play/stop button
        Host.waitUntil("the song in the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player's notification is posted under id 999.
                Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(999);
                if (notification == null)
                    return false;
                // contentView is a RemoteViews, and applying it inflates a real view whose labels
                // and button can be read.
                View view = notification.contentView.apply(app, null);
                return text(view, R.id.music_control_nofitication_small__lbl_artist).equals(text(activity, R.id.player__lbl_artist))
                        && text(view, R.id.music_control_nofitication_small__lbl_track).equals(text(activity, R.id.player__lbl_track))
                        && view.findViewById(R.id.music_control_nofitication_small__btn_playstop).getVisibility() == View.VISIBLE;
            }
        });

        // After the stop click the stop button gives way to the play button, which the next
        // condition waits for.
        activity.getStopButton().performClick();
        Host.waitUntil("the play button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getPlayButton().getVisibility() == View.VISIBLE;
            }
        });

        // songs the service hands on: one without a cover keeps its artist and track, and a song
        // shown before shows again after another
        Song quiet = new Song(new JSONObject().put("artist", "Quiet Hour").put("track", "Static"));
        Song bright = new Song(new JSONObject().put("artist", "Bright Side").put("track", "Noon"));
        // quiet comes back after bright, which checks that a song shown before displays again.
        // Each pass waits for its own song before handing on the next one.
        for (final Song song : new Song[]{quiet, bright, quiet}) {
            // Calls the service's metadata callback directly, in place of the audio core.
            audio.get().audioCore__onMetaDataUpdate(song);
            Host.waitUntil(song.getArtist(), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(activity, R.id.player__lbl_artist).equals(song.getArtist())
                            && text(activity, R.id.player__lbl_track).equals(song.getTrack());
                }
            });
        }
    }

    /** Another app taking the audio focus for good stops the stream; airplane mode switched off plays it again. */
    @Test
    public void audioFocusLossStopsAndAirplaneModeOffPlaysAgain() throws Exception {
        final StreamPlayerActivity activity = openPlayer("gfm2");
        // The same condition serves for the first start and for the restart after the broadcast.
        Callable<Boolean> playing = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getStopButton().getVisibility() == View.VISIBLE;
            }
        };
        Host.waitUntil("playing", playing);

        // The last focus request is the one the player made when it started playing. Its listener
        // gets AUDIOFOCUS_LOSS, a permanent loss rather than a transient one.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.waitUntil("the play button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getPlayButton().getVisibility() == View.VISIBLE;
            }
        });

        // A false "state" extra means airplane mode was switched off.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        Host.waitUntil("playing again", playing);
    }

    /** The label names the programme on air, and follows the clock while the screen stays open. */
    @Test
    public void activeProgrammeLabelFollowsTheClock() throws Exception {
        // Monday 04:00 UTC: none of gfm1's programmes is on
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 4, 0, DateTimeZone.UTC).getMillis());
        // The hook must be installed before openPlayer, so that the activity's minute check is
        // scheduled on this TestScheduler.
        final TestScheduler minutes = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return minutes;
            }
        });
        final StreamPlayerActivity activity = openPlayer("gfm1");
        // Runs the actions already due at time zero, which gives the first label check without
        // moving the scheduler's clock.
        minutes.triggerActions();
        Host.waitUntil("the station's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected labels start with a space, so the comparison includes it.
                return " GFM Hits".equals(activity.getActiveProgrammeLabel().getText().toString());
            }
        });

        // 08:30: Afternoon Drive is on, and the next minute's check shows it
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 8, 30, DateTimeZone.UTC).getMillis());
        // Moving the scheduler one minute fires the next periodic check, and that check reads the
        // newly fixed clock.
        minutes.advanceTimeBy(1, TimeUnit.MINUTES);
        Host.waitUntil("the programme on air", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return " Afternoon Drive".equals(activity.getActiveProgrammeLabel().getText().toString());
            }
        });
    }

    /** Job 5: an ad marker in gfm3's stream opens the companion dialog, which closes after the ad's 15 s. */
    @Test
    public void adMarkerOpensTheCompanionDialogThatClosesAfterTheAd() throws Exception {
        // Per the test's heading, this station's stream carries an ad marker.
        final StreamPlayerActivity activity = openPlayer(ApiStandIn.AD_STATION_ID);
        Host.waitUntil("the companion dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place for the getNextStartedActivity call below, which
                // consumes it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdswizzCompanionDialogActivity.class.getName(), next.getComponent().getClassName());

        // the dialog's close is an Rx delay on the computation scheduler: a test scheduler plays its clock
        final TestScheduler clock = new TestScheduler();
        // The hook is set before the dialog is built, so its close delay is scheduled on this
        // clock and not on real time.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        AdswizzCompanionDialogActivity dialog = Robolectric.buildActivity(AdswizzCompanionDialogActivity.class, next).setup().get();
        WebView ad = (WebView) dialog.findViewById(R.id.adswizz__img_ad);
        // The companion is loaded into the WebView as data, and that data references the ad image.
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("ad_companion.png"));

        // 14999 ms is one millisecond short of the 15 s ad. Idling the main looper runs anything
        // the delay posted there, yet the dialog must still be open.
        clock.advanceTimeBy(14999, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isFinishing());
        // Reaching 15000 ms exactly triggers the close.
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }

    /** Opens the player on the station, as the stations list leaves it, with the audio service bound. */
    private StreamPlayerActivity openPlayer(String stationId) throws Exception {
        // Runs before the station is selected and the screen opens, matching the order the player
        // expects.
        Host.sync();
        // The stored selection is what getPlayerIntent reads below.
        new PlayerIntentHelper(app).setSelectedStation(stationId);
        // the profile LoginScreen stores from the ad id on the first start
        new ContentProviderHelper<UserProfile>(app.getContentResolver(),
                RadioactiveContentProvider.getUserProfileUri(app.getString(R.string.contentprovider_authority)),
                new UserProfileJsonMarshaller()).store("gfm", new UserProfile("ad-id-1"));
        // The service is bound before the activity is built, and its started work runs after
        // setup.
        audio = Host.bindAudioService();
        player = Robolectric.buildActivity(StreamPlayerActivity.class, new PlayerIntentHelper(app).getPlayerIntent()).setup();
        Host.runStartedServices(audio);
        return player.get();
    }


    /**
     * Reads a label's text from the activity's whole window.
     */
    private static String text(StreamPlayerActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * A cast failure here means the id does not name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A linear scan that needs artist and track to match on one item; an empty history gives
     * false.
     */
    private static boolean isInHistory(List<PlayoutHistoryItem> history, String artist, String track) {
        for (PlayoutHistoryItem item : history)
            if (item.getSong().getArtist().equals(artist) && item.getSong().getTrack().equals(track))
                return true;
        return false;
    }
}
