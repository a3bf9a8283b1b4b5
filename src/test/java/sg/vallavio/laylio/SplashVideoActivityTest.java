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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the Adswizz splash video plays, reports its events and then opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @Test
    public void completedVideoOpensTheNextActivity() throws Exception {
        final String media = "http://127.0.0.1:18080/media/splash.mp4";
        AdResponse response = new AdResponse();
        response.mediaFile.source = media;
        SplashVideoActivity.setAdResponse(response);
        Intent player = new Intent(RuntimeEnvironment.getApplication(), StreamPlayerActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashVideoActivity.class)
                .putExtra("next_activity", player);
        final int before = Phantom.getTrackedEvents().size();

        final SplashVideoActivity activity = Robolectric.buildActivity(SplashVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.splash_video));
        assertEquals(media, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // the device prepares the video and plays it to its end
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);

        Host.waitUntil("the three ad events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phantom.getTrackedEvents().size() >= before + 3;
            }
        });
        List<String> events = Phantom.getTrackedEvents();
        assertEquals(Arrays.asList("AdVideoStart " + media, "AdImpression " + media, "AdVideoComplete " + media),
                events.subList(before, events.size()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
