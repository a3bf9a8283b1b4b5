package sg.vallavio.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.functions.Action1;
import sg.vallavio.R;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.integration.RadioactiveApiClient;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4, 5 and 6 through RadioactiveService, reached as the screens reach it: through
 * RadioactiveServiceClient. The stand-in serves the stations and their ICY streams.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveServiceClientTest {

    private Application app;
    private RadioactiveServiceClient client;
    private ServiceController<RadioactiveService> controller;
    private RadioactiveApiClient api;
    private final List<MusicPlayerStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<Song> songs = new CopyOnWriteArrayList<>();
    private final List<AdswizzInfo> ads = new CopyOnWriteArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ApiStandIn.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        api = new RadioactiveApiClient(new URL(ApiStandIn.BASE_URL + "/api/"),
                new URL(ApiStandIn.BASE_URL + "/adswizz/"), new URL(ApiStandIn.BASE_URL + "/songs/"), app);

        // the host's part: the service exists and bindService hands out its binder; the start
        // intent that connect sends then reaches onStartCommand
        controller = Robolectric.buildService(RadioactiveService.class).create();
        Intent bind = new Intent(app, RadioactiveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RadioactiveService.class), controller.get().onBind(bind));

        client = RadioactiveServiceClient.getInstance();
        subscriptions.add(client.getPlayerStatusObservable().subscribe(new Action1<MusicPlayerStatus>() {
            @Override
            public void call(MusicPlayerStatus status) {
                statuses.add(status);
            }
        }));
        subscriptions.add(client.getSongObservable().subscribe(new Action1<Song>() {
            @Override
            public void call(Song song) {
                if (song != null)
                    songs.add(song);
            }
        }));
        subscriptions.add(client.getAdwizzInfoObersverable().subscribe(new Action1<AdswizzInfo>() {
            @Override
            public void call(AdswizzInfo info) {
                ads.add(info);
            }
        }));
        // the client is one instance: drop what earlier tests left in its observables
        statuses.clear();
        songs.clear();
        ads.clear();
        client.setNotificationAttributes("sg.vallavio.laylio.StreamPlayerActivity", true);
        client.connect(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idle();
        // seeded from the service's getStatus on connect
        assertEquals(PlayerState.STOPPED, last(statuses).getState());
    }

    @After
    public void tearDown() {
        for (Subscription s : subscriptions)
            s.unsubscribe();
        client.disconnect(app);
        controller.destroy();
    }

    @Test
    public void stationPlaysShowsItsSongInTheNotificationAndStops() throws Exception {
        Station station = station("gfm1");
        client.play(station, new AdswizzConfiguration(null, new AdswizzParams("device-1")));

        awaitState(PlayerState.PLAYING);
        assertEquals("gfm1", last(statuses).getLastPlayedStationId());
        Song song = awaitFirst(songs);
        assertTrue(isInHistory("gfm1", song));

        View view = awaitNotificationOfAReceivedSong();
        assertEquals(View.VISIBLE, view.findViewById(R.id.music_control_nofitication_small__btn_playstop).getVisibility());

        client.stop();
        awaitState(PlayerState.STOPPED);
    }

    @Test
    public void adMarkerInTheStreamYieldsTheCompanionAndItsDuration() throws Exception {
        Station station = station(ApiStandIn.AD_STATION_ID);
        client.play(station, new AdswizzConfiguration(api.getAdswizzZones(station.getStream().getUrl()),
                new AdswizzParams("device-1")));

        AdswizzInfo ad = awaitFirst(ads);
        assertTrue(ad.getRawAfrHtmlResponse().contains("ad_companion.png"));
        assertEquals(15000, ad.getAdsDuration());
    }

    @Test
    public void stationWithNeitherAacNorOpusStartsNoPlayerAndReportsStopped() throws Exception {
        Station real = station("gfm1");
        List<Stream> streams = new ArrayList<>();
        streams.add(new Stream(real.getStream().getUrl(), null));
        Station odd = new Station("odd", "Odd", "no known format", real.getLogos(), real.getColours(),
                real.getContact(), streams, real.getLanguages());

        statuses.clear();
        client.play(odd, new AdswizzConfiguration(null, new AdswizzParams("device-1")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, statuses.size());
        assertEquals(PlayerState.STOPPED, last(statuses).getState());
        assertEquals(null, ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "musicPlayer"), "sharedPlayer"));
    }

    @Test
    public void filePlaysPausesAndResumesThroughAudioFilePlayer() throws Exception {
        PlaylistItem item = api.getPlaylistForProduct("gfm").get(0).getItems().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl().toString()),
                new ShadowMediaPlayer.MediaInfo(60000, 100));

        client.play(item);
        awaitState(PlayerState.PLAYING);
        assertEquals(item.getUrl(), last(statuses).getLastPlayedFileUrl());
        assertTrue(mediaPlayer().isPlaying());

        client.pause();
        awaitState(PlayerState.PAUSED);
        assertFalse(mediaPlayer().isPlaying());

        client.resume();
        awaitState(PlayerState.PLAYING);
        assertTrue(mediaPlayer().isPlaying());

        client.stop();
        awaitState(PlayerState.STOPPED);
    }

    private Station station(String id) throws Exception {
        for (Station s : api.getStationsForProduct("gfm"))
            if (s.getId().equals(id))
                return s;
        throw new AssertionError("no station " + id);
    }

    private boolean isInHistory(String stationId, Song song) throws Exception {
        for (PlayoutHistoryItem item : api.getPlayoutHistoryForStation(stationId))
            if (item.getSong().getArtist().equals(song.getArtist()) && item.getSong().getTrack().equals(song.getTrack()))
                return true;
        return false;
    }

    private MediaPlayer mediaPlayer() {
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "musicPlayer"), "sharedPlayer");
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    /** Waits until the notification shows the artist and track of a song that came from the stream. */
    private View awaitNotificationOfAReceivedSong() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200; i++) {
            Notification notification = shadowOf(manager).getNotification(999);
            if (notification != null) {
                View view = notification.contentView.apply(app, null);
                for (Song song : songs)
                    if (song.getArtist().equals(text(view, R.id.music_control_nofitication_small__lbl_artist))
                            && song.getTrack().equals(text(view, R.id.music_control_nofitication_small__lbl_track)))
                        return view;
            }
            runFor(50);
        }
        throw new AssertionError("the notification never showed a song of the stream");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, whose clock the players' delayed posts wait on, while the stream's threads work. */
    private static void runFor(int millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    private void awaitState(PlayerState state) throws InterruptedException {
        for (int i = 0; i < 200 && (statuses.isEmpty() || last(statuses).getState() != state); i++)
            runFor(50);
        assertEquals(state, last(statuses).getState());
    }

    private static <T> T awaitFirst(List<T> values) throws InterruptedException {
        for (int i = 0; i < 200 && values.isEmpty(); i++)
            runFor(50);
        assertFalse("nothing arrived", values.isEmpty());
        return values.get(0);
    }

    private static <T> T last(List<T> values) {
        return values.get(values.size() - 1);
    }
}
