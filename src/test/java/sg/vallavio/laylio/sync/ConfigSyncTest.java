/*
 * Checks the config sync three ways and reads the results back through the provider observables in
 * stored(). The first runs ManualSyncService on its own worker looper, the second calls
 * LaylioSyncService's sync adapter, and the third calls LaylioSyncer directly against a small
 * local HttpServer. setUp starts the API and builds a FragmentActivity, whose loader manager
 * stored() needs. The last test checks how AppStateSyncService treats the account's sync settings
 * when its task is removed.
 */
package sg.vallavio.laylio.sync;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action1;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.ProviderObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the config sync, run as the system runs it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    /**
     * The sync writes under this authority and every observable reads from it, so the two must
     * match.
     */
    private static final String AUTHORITY = "sg.vallavio.laylio.gfm.provider";

    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ApiStandIn.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The activity only supplies a context and the support LoaderManager that stored()
        // subscribes through.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void manualSyncStoresProductStationsAndEveryEnabledType() {
        // A null station id leaves out the "selected_station" extra.
        runManualSync("manual_sync", null);

        assertEquals("GFM Radio", stored(new ProductObservable(AUTHORITY)).get("gfm").getName());
        // The product's three stations are stored together under the product id.
        assertEquals(3, stored(new StationsObservable(AUTHORITY)).get("gfm").size());
        // product-level lists under the product id, per-station lists under each station id
        assertKeys(stored(new FeedsObservable(AUTHORITY)), "gfm", "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new PhotoAlbumsObservable(AUTHORITY)), "gfm", "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new EventsObservable(AUTHORITY)), "gfm", "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new PlaylistsObservable(AUTHORITY)), "gfm", "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new VideoPlaylistsObservable(AUTHORITY)), "gfm", "gfm1", "gfm2", "gfm3");
        // DJs, programmes, playout history and ad zones are per-station only, so no "gfm" key
        // appears.
        assertKeys(stored(new DJsObservable(AUTHORITY)), "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new ProgrammesObservable(AUTHORITY)), "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new PlayoutHistoryObservable(AUTHORITY)), "gfm1", "gfm2", "gfm3");
        assertKeys(stored(new AdswizzObservable(AUTHORITY)), "gfm1", "gfm2", "gfm3");
    }

    @Test
    public void playoutHistoryUpdateRefreshesOnlyTheNamedStation() {
        // This action names gfm2 through the "selected_station" extra.
        runManualSync("update_playout_history", "gfm2");

        assertKeys(stored(new PlayoutHistoryObservable(AUTHORITY)), "gfm2");
        // An empty product map shows that this action synced nothing beyond that station's
        // history.
        assertTrue(stored(new ProductObservable(AUTHORITY)).isEmpty());
    }

    @Test
    public void failedSyncIsRetriedAndLoggedThenGivenUp() {
        // With the server down every request fails. The finally block restarts it, because the
        // second half of this test needs it.
        ApiStandIn.stop();
        SyncResult result = new SyncResult();
        try {
            runManualSync("manual_sync", null);
            // the system's sync adapter path: the failure is logged and reported for a later retry
            LaylioSyncService syncService = Robolectric.buildService(LaylioSyncService.class).create().get();
            syncService.getSyncAdapter().onPerformSync(account(), Bundle.EMPTY, AUTHORITY, null, result);
        } finally {
            ApiStandIn.ensureStarted();
        }

        // These counts include log lines from both the manual run and the adapter run, since
        // ShadowLog keeps every line logged during the test.
        assertEquals(3, count("laylo", "retry sync"));
        assertEquals(4, count("Crashlytics", null));
        // The adapter reports the failure through SyncResult, which is how the system learns to
        // retry later.
        assertTrue(result.hasError());
        assertTrue(stored(new ProductObservable(AUTHORITY)).isEmpty());

        // once the server is back, the adapter syncs
        SyncResult second = new SyncResult();
        // A fresh service against the restarted server shows that the failed run left nothing that
        // blocks a later sync.
        Robolectric.buildService(LaylioSyncService.class).create().get()
                .getSyncAdapter().onPerformSync(account(), Bundle.EMPTY, AUTHORITY, null, second);
        assertFalse(second.hasError());
        assertTrue(stored(new ProductObservable(AUTHORITY)).containsKey("gfm"));
    }

    /**
     * A product whose enabled list is empty: a small server answers only the product and its
     * stations, so fetching anything else fails. The ad zones, fetched last, answer 404 with no
     * body: the sync fails with that answer as its cause.
     */
    @Test
    public void emptyEnabledListStoresOnlyProductAndStations() throws Exception {
        // The path is relative to the working directory the tests run from.
        final byte[] stations = Files.readAllBytes(new File("stubs/data/api/products/gfm/stations.json").toPath());
        // Port 0 lets the system pick a free port, which getAddress().getPort() reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // Only the product and its stations get a body; every other path gets null and
                // therefore a 404.
                byte[] body = path.equals("/api/products/gfm")
                        ? "{\"id\":\"gfm\",\"name\":\"Quiet\",\"configuration\":{\"enabledContent\":[]}}".getBytes("UTF-8")
                        : path.equals("/api/products/gfm/stations") ? stations : null;
                // For HttpServer, -1 means no response body, and a 200 carries the exact body
                // length.
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream os = ex.getResponseBody();
                    os.write(body);
                    os.close();
                }
                // The exchange is closed on both branches, including the 404 one that writes
                // nothing.
                ex.close();
            }
        });
        server.start();
        URL api = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        RadioactiveApiException failure = null;
        try {
            // The small server is passed as both of the first two URLs, so the zones request also
            // reaches it and gets its 404.
            new LaylioSyncer(app, api, api, new URL(ApiStandIn.BASE_URL + "/songs/"), AUTHORITY, "gfm").sync();
        } catch (RadioactiveApiException e) {
            failure = e;
        } finally {
            // The server is stopped in finally so it is freed even when sync throws something
            // other than RadioactiveApiException.
            server.stop(0);
        }

        // The cause message has the form "GET <api>zones?streamUrl=... answered 404", naming the
        // request that failed.
        String cause = failure.getCause().getMessage();
        assertTrue(cause, cause.startsWith("GET " + api + "zones?streamUrl=") && cause.endsWith(" answered 404"));

        // The product and stations stay stored even though the sync failed afterwards, so they are
        // written before the zones are fetched.
        assertEquals("Quiet", stored(new ProductObservable(AUTHORITY)).get("gfm").getName());
        assertEquals(3, stored(new StationsObservable(AUTHORITY)).get("gfm").size());
        assertTrue(stored(new FeedsObservable(AUTHORITY)).isEmpty());
        assertTrue(stored(new PlayoutHistoryObservable(AUTHORITY)).isEmpty());
    }

    @Test
    public void removingTheTaskTurnsSyncingOffUnlessToldToMaintainIt() {
        Account account = account();
        // The false pass turns the settings off, so each pass sets them up again before starting
        // the service.
        for (boolean maintain : new boolean[]{false, true}) {
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            // Sets a periodic sync every 3600 seconds, the one entry counted below.
            ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, 3600);

            Intent start = new Intent(app, AppStateSyncService.class)
                    .putExtra(AppStateSyncService.SYNC_AUTHORITY, AUTHORITY)
                    .putExtra(AppStateSyncService.SYNC_ACCOUNT_NAME, account.name)
                    .putExtra(AppStateSyncService.SYNC_ACCOUNT_TYPE, account.type)
                    .putExtra(AppStateSyncService.SYNC_MAINTAIN_PROC, maintain);
            // create followed by startCommand delivers the intent's extras the way a real start
            // would.
            AppStateSyncService service = Robolectric.buildService(AppStateSyncService.class, start)
                    .create().startCommand(0, 1).get();
            service.onTaskRemoved(null);

            // Without maintain, automatic sync is off, the account is not syncable, periodic syncs
            // are removed and the service stops itself. With maintain, all of these stay as set.
            assertEquals(maintain, ContentResolver.getSyncAutomatically(account, AUTHORITY));
            assertEquals(maintain ? 1 : 0, ContentResolver.getIsSyncable(account, AUTHORITY));
            assertEquals(maintain ? 1 : 0, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
            assertEquals(!maintain, shadowOf(service).isStoppedBySelf());
        }
    }

    /**
     * The account name and type come from app resources, so they match the sync account the app
     * uses.
     */
    private Account account() {
        return new Account(app.getString(sg.vallavio.laylio.R.string.sync_account_name),
                app.getString(sg.vallavio.laylio.R.string.sync_account_type));
    }

    /** The host's part for an IntentService start: onStartCommand, then its worker runs the intent. */
    private void runManualSync(String action, String stationId) {
        // The action chooses the work: "manual_sync" runs a full sync and "update_playout_history"
        // refreshes one station's history.
        Intent intent = new Intent(app, ManualSyncService.class).setAction(action);
        if (stationId != null)
            intent.putExtra("selected_station", stationId);
        ManualSyncService service = Robolectric.buildService(ManualSyncService.class, intent)
                .create().startCommand(0, 1).get();
        // mServiceLooper is IntentService's private worker looper. Idling it runs the queued
        // intent before this method returns, so the asserts see the stored data.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
    }

    /** What the provider's observable emits for this content type, keyed by owner id. */
    private <T> Map<String, T> stored(ProviderObservable<T> observable) {
        // An AtomicReference, since the emission may arrive on a thread other than the polling
        // one.
        final AtomicReference<Map<String, T>> latest = new AtomicReference<>();
        observable.create(activity, activity.getSupportLoaderManager()).subscribe(new Action1<Map<String, T>>() {
            @Override
            public void call(Map<String, T> values) {
                latest.set(values);
            }
        });
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all, idling the main looper where
        // loader results are delivered.
        for (int i = 0; i < 500 && latest.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test when nothing was emitted within that time.
        assertTrue("the provider observable emitted", latest.get() != null);
        return latest.get();
    }

    private static void assertKeys(Map<String, ?> values, String... keys) {
        // Set equality requires exactly these keys: no extra keys and none missing, in any order.
        assertEquals(new HashSet<>(Arrays.asList(keys)), values.keySet());
    }

    private static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A null message counts every log line under the tag.
            if (message == null || message.equals(item.msg))
                n++;
        }
        return n;
    }
}
