package sg.vallavio.laylio;

import android.content.Intent;
import android.widget.VideoView;

import com.adswizz.phantom.AdResponse;
import com.adswizz.phantom.Phantom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.common.data.AdswizzZones;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: the Adswizz splash ad manager gets the ad's video, which plays, reports its events and then
 * opens the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @Test
    public void completedVideoOpensTheNextActivity() throws Exception {
        // the splash ad manager asks the Adswizz server for the station's splash zone
        ApiStandIn.ensureStarted();
        // Both URL prefixes given to AdswizzZones point at the same local host and port that serve
        // the media file asserted below.
        AdswizzSplashAdManager manager = new AdswizzSplashAdManager(RuntimeEnvironment.getApplication(),
                new AdswizzConfiguration(new AdswizzZones("http://127.0.0.1:18080/ads/afr?zoneId=", 101, 102, 103, 104,
                        105, "http://127.0.0.1:18080/ads/splash?zoneId="), new AdswizzParams("device-1")));
        // A copy-on-write list, because the subscriber may add messages on another thread while
        // the polling condition and the asserts read the list.
        final List<AdswizzSplashAdManager.AdEventMsg> got = new CopyOnWriteArrayList<>();
        manager.getAdEventsObservable().subscribe(new Action1<AdswizzSplashAdManager.AdEventMsg>() {
            @Override
            public void call(AdswizzSplashAdManager.AdEventMsg msg) {
                got.add(msg);
            }
        });
        // The subscription is made before the request, so that the event the request produces is
        // collected into got.
        manager.requestVideoAds();
        Host.waitUntil("the ad's URL", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertEquals("GOT URL", got.get(0).getEventName());
        AdResponse response = got.get(0).getResponse();
        final String media = "http://127.0.0.1:18080/media/splash.mp4";
        assertEquals(media, response.mediaFile.source);
        // The activity is given only the next-activity intent as an extra, so the response has to
        // reach it through this static setter before buildActivity runs.
        SplashVideoActivity.setAdResponse(response);
        Intent player = new Intent(RuntimeEnvironment.getApplication(), StreamPlayerActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashVideoActivity.class)
                .putExtra("next_activity", player);
        // Phantom's tracked events persist across the run, so only the slice after this size
        // counts. For example, with 5 events already tracked, subList(5, size) holds just this
        // test's events.
        final int before = Phantom.getTrackedEvents().size();

        final SplashVideoActivity activity = Robolectric.buildActivity(SplashVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.splash_video));
        assertEquals(media, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // the device prepares the video, prepares it again after a click-through, and plays it to its end
        video.getOnPreparedListener().onPrepared(null);
        // The second onPrepared must not add a second AdVideoStart or AdImpression, because the
        // exact list asserted below contains each of them once.
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);

        Host.waitUntil("the video's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> events = Phantom.getTrackedEvents();
                return events.subList(before, events.size()).contains("AdVideoComplete " + media);
            }
        });
        List<String> events = Phantom.getTrackedEvents();
        // Start, impression and completion must arrive in exactly this order, each carrying the
        // media URL.
        assertEquals(Arrays.asList("AdVideoStart " + media, "AdImpression " + media, "AdVideoComplete " + media),
                events.subList(before, events.size()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Opening the next screen also finishes the splash, so back navigation cannot return to
        // it.
        assertTrue(activity.isFinishing());
    }
}
