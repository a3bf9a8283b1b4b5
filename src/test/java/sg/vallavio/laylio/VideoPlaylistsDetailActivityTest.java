package sg.vallavio.laylio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the owners with video playlists have tiles; one opens its playlist's video grid, and a
 * tapped video opens the player, which loads the id taken from the video's link.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistsDetailActivityTest {

    @Test
    public void tappedVideoReachesThePlayerById() throws Exception {
        Host.sync();
        // gfm3 has no video playlists: the product, gfm1 and gfm2 have tiles. gfm1 owns a single
        // playlist, so its tile on the landing opens that playlist's grid
        final VideoPlaylistsLandingActivity landing = Robolectric.buildActivity(VideoPlaylistsLandingActivity.class)
                .setup().get();
        final RecyclerView owners = (RecyclerView) landing.findViewById(R.id.contentlist_items);
        Host.waitForItems(owners, 3);
        Host.tap(owners, 1);
        Intent start = Host.nextStartedActivity(landing);
        assertEquals(VideoPlaylistsDetailActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("gfm1_videos1", start.getStringExtra("selected_item"));

        final VideoPlaylistsDetailActivity activity = Robolectric.buildActivity(VideoPlaylistsDetailActivity.class, start)
                .setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.contentlist_items);
        Host.waitForItems(grid, 2);
        assertEquals("Backstage", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.video_title)).getText().toString());

        Host.tap(grid, 1);
        Intent next = Host.nextStartedActivity(activity);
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
        assertEquals("kJQP7kiw5Fk", view.getPlayer().getVideoId());
        assertEquals("Behind the scenes", ((TextView) player.findViewById(R.id.video_description)).getText().toString());
    }


}
