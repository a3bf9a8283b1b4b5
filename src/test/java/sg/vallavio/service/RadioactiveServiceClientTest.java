/*
 * Drives RadioactiveService through the one RadioactiveServiceClient instance under Robolectric,
 * with a RadioactiveApiClient pointed at ApiStandIn for station data. setUp creates the service,
 * registers its binder for bindService, subscribes to player statuses, connects and hands the
 * recorded start intent to the service, then drains the main looper. tearDown undoes this:
 * unsubscribe, disconnect, destroy. The test plays a station whose only stream names no format and
 * expects a single STOPPED status with no player built.
 */
package sg.vallavio.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.functions.Action1;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.integration.RadioactiveApiClient;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4 through RadioactiveService, reached as the screens reach it: through
 * RadioactiveServiceClient. The stand-in serves the stations.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveServiceClientTest {

    private Application app;
    private RadioactiveServiceClient client;
    private ServiceController<RadioactiveService> controller;
    private RadioactiveApiClient api;
    /**
     * Copy-on-write, so the subscriber can append while the test reads sizes and the last entry.
     */
    private final List<MusicPlayerStatus> statuses = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can unsubscribe; the client outlives each test and would otherwise keep
     * feeding lists of finished tests.
     */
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
        // Without this, the bindService that connect issues would get no binder from Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RadioactiveService.class), controller.get().onBind(bind));

        client = RadioactiveServiceClient.getInstance();
        subscriptions.add(client.getPlayerStatusObservable().subscribe(new Action1<MusicPlayerStatus>() {
            @Override
            public void call(MusicPlayerStatus status) {
                statuses.add(status);
            }
        }));
        // the client is one instance: drop what earlier tests left in its observables
        statuses.clear();
        client.setNotificationAttributes("sg.vallavio.laylio.StreamPlayerActivity", true);
        client.connect(app);
        // Robolectric only records the start intent; this delivers it with flags 0 and start id 1.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        // Runs the main-looper work posted during connect, so the seeded status is in the list
        // before the assertion.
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
    public void stationWithNeitherAacNorOpusStartsNoPlayerAndReportsStopped() throws Exception {
        // The real station supplies logos, colours, contact and languages, so only the streams
        // differ.
        Station real = station("gfm1");
        List<Stream> streams = new ArrayList<>();
        // Keeps the real URL but passes null as the second argument, the case the test name calls
        // neither AAC nor Opus.
        streams.add(new Stream(real.getStream().getUrl(), null));
        Station odd = new Station("odd", "Odd", "no known format", real.getLogos(), real.getColours(),
                real.getContact(), streams, real.getLanguages());

        // Drops the seeded STOPPED status so only what play reports is counted.
        statuses.clear();
        client.play(odd, new AdswizzConfiguration(null, new AdswizzParams("device-1")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, statuses.size());
        assertEquals(PlayerState.STOPPED, last(statuses).getState());
        // Reads the private fields musicPlayer, then its sharedPlayer, by reflection; renaming
        // either field breaks this line.
        assertEquals(null, ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "musicPlayer"), "sharedPlayer"));
    }

    private Station station(String id) throws Exception {
        for (Station s : api.getStationsForProduct("gfm"))
            if (s.getId().equals(id))
                return s;
        throw new AssertionError("no station " + id);
    }

    /**
     * Throws on an empty list, so every assertion through it also requires at least one status.
     */
    private static <T> T last(List<T> values) {
        return values.get(values.size() - 1);
    }
}
