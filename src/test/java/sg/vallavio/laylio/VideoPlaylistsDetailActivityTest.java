package sg.vallavio.laylio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a tapped video of a playlist's grid opens the player, which loads the id from its link. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistsDetailActivityTest {

    @Test
    public void tappedVideoReachesThePlayerById() throws Exception {
        Host.sync();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoPlaylistsDetailActivity.class);
        start.putExtra("selected_item", "gfm_videos1");
        final VideoPlaylistsDetailActivity activity = Robolectric.buildActivity(VideoPlaylistsDetailActivity.class, start)
                .setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.contentlist_items);
        Host.waitUntil("the playlist's two videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid.measure(0, 0);
                grid.layout(0, 0, 1080, 1920);
                return grid.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("Session two", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.video_title)).getText().toString());

        ((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        Host.waitUntil("the player to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());

        // the YouTube app is on the device
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "com.google.android.youtube.HomeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"),
                youtube);

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.youtubeplayer_view);
        assertEquals("M7lc1UVf-VE", view.getPlayer().getVideoId());
        assertEquals("Acoustic set", ((TextView) player.findViewById(R.id.video_description)).getText().toString());
    }
}
