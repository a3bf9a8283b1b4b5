/*
 * Plays a podcast item in FilePlayerActivity through RadioactiveService, then pauses and resumes
 * it, judging each state by which buttons are enabled or shown. ShadowMediaPlayer is given the
 * file's length so the shadowed player can prepare it, and PlayerIntentHelper stores the selection
 * that the player's intent carries. The audio service is bound before the activity is built, and
 * the start commands the activity sends are delivered afterwards. tearDown pauses the activity and
 * destroys the service.
 */
package sg.vallavio.laylio;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.util.concurrent.Callable;

import sg.vallavio.service.RadioactiveService;

import static org.junit.Assert.assertEquals;

/** Job 6: a selected podcast item plays, pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayerActivityTest {

    /**
     * The same URL is used for the shadow's media info and for the selection, since the shadow
     * looks the file up by its data source.
     */
    private static final String ITEM_URL = "http://127.0.0.1:18080/media/gfm_podcast_ep1.mp3";

    private ServiceController<RadioactiveService> audio;
    private ActivityController<FilePlayerActivity> player;

    @After
    public void tearDown() {
        player.pause();
        audio.destroy();
    }

    @Test
    public void itemPlaysPausesAndResumes() throws Exception {
        Host.sync();
        // the file as the device's media player would find it: one minute long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ITEM_URL), new ShadowMediaPlayer.MediaInfo(60000, 100));

        // the player on the item, as the item's detail screen leaves the selection
        PlayerIntentHelper selection = new PlayerIntentHelper(RuntimeEnvironment.getApplication());
        selection.setSelectedPlaylistItem("gfm_podcast", new URL(ITEM_URL));

        // The binding must exist before the activity is built, so its bindService reaches this
        // service instance.
        audio = Host.bindAudioService();
        player = Robolectric.buildActivity(FilePlayerActivity.class, selection.getPlayerIntent()).setup();
        // Delivers the start commands the activity issued during setup to the bound instance; the
        // playing state below depends on them.
        Host.runStartedServices(audio);
        final FilePlayerActivity activity = player.get();
        final View pause = activity.findViewById(R.id.player__btn_pause);

        // the item plays at once (the screen clicks play itself)
        Host.waitUntil("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Playing means pause is enabled and the stop button is shown.
                return pause.isEnabled() && activity.getStopButton().getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Episode 1: The harbour", activity.getActiveProgrammeLabel().getText().toString());

        pause.performClick();
        Host.waitUntil("paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Paused means pause is disabled and the play button is shown again.
                return !pause.isEnabled() && activity.getPlayButton().getVisibility() == View.VISIBLE;
            }
        });

        // Tapping play resumes the same item, so the playing state must come back.
        activity.getPlayButton().performClick();
        Host.waitUntil("playing again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pause.isEnabled() && activity.getStopButton().getVisibility() == View.VISIBLE;
            }
        });
    }
}
