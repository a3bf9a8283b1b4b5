/*
 * Checks which items the side menu of the feeds landing shows and what two of them open. After the
 * sync, the test stores empty event lists for all four owners, and empty video playlists for every
 * station except the product gfm. The events item must then disappear while the eight other items
 * listed stay visible. DJs, which three stations have, must open DJsLandingActivity. Videos, which
 * only gfm has, must go straight to VideoPlaylistsActivity for gfm.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

import static org.junit.Assert.assertEquals;

/** Job 7: the side menu of a content screen shows the content that has data and opens the screen the code picks. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuFragmentTest {

    /**
     * Both overwritten URIs are built from this authority, so it must match the app's provider.
     */
    private static final String AUTHORITY = "sg.vallavio.laylio.gfm.provider";

    @Test
    public void showsOnlyContentWithDataAndOpensLandingOrList() throws Exception {
        Host.sync();
        // every type is enabled and filled by the stand-in; then no owner has events any more, and
        // only the product keeps its (two) video playlists
        storeEmpty(RadioactiveContentProvider.getEventsUri(AUTHORITY), new EventJsonMarshaller(), "gfm", "gfm1", "gfm2", "gfm3");
        // gfm is left out here, so its two video playlists stay and it becomes the only owner with
        // videos.
        storeEmpty(RadioactiveContentProvider.getVideoPlaylistsUri(AUTHORITY), new VideoPlaylistJsonMarshaller(), "gfm1", "gfm2", "gfm3");

        Intent feeds = new Intent(RuntimeEnvironment.getApplication(), FeedsLandingActivity.class)
                .putExtra("selected_content_type", RuntimeEnvironment.getApplication().getString(R.string.feeds_label));
        final FeedsLandingActivity activity = Robolectric.buildActivity(FeedsLandingActivity.class, feeds).setup().get();
        // The menu fragment is found by a tag equal to its class name; if it is not added under
        // that tag, getView is called on null.
        final View menu = activity.getSupportFragmentManager().findFragmentByTag(SideMenuFragment.class.getName()).getView();
        // The events item is polled for, because the menu may first show it before checking the
        // stored data.
        Host.waitUntil("the events item to hide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.sidemenu_events_item).getVisibility() == View.GONE;
            }
        });
        // These eight items still have data, so each must stay visible.
        for (int item : new int[]{R.id.sidemenu_news_item, R.id.sidemenu_djs_item, R.id.sidemenu_shows_item,
                R.id.sidemenu_podcasts_item, R.id.sidemenu_photos_item, R.id.sidemenu_videos_item,
                R.id.sidemenu_last10songs_item, R.id.sidemenu_contactus_item})
            assertEquals(View.VISIBLE, menu.findViewById(item).getVisibility());

        // DJs of three stations: the landing screen; videos of the product alone: its list
        menu.findViewById(R.id.sidemenu_djs_item).performClick();
        assertEquals(DJsLandingActivity.class.getName(), Host.nextStartedActivity(activity).getComponent().getClassName());
        menu.findViewById(R.id.sidemenu_videos_item).performClick();
        // Videos from a single owner skip the landing and open that owner's list directly, with
        // gfm as selected_item.
        Intent videos = Host.nextStartedActivity(activity);
        assertEquals(VideoPlaylistsActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("gfm", videos.getStringExtra("selected_item"));
    }


    /**
     * Stores an empty list under each owner given. The type parameter lets one helper serve both
     * the event and the video playlist marshallers, and calling it with no owners stores nothing.
     */
    private static <T> void storeEmpty(Uri uri, JsonMarshaller<List<T>> marshaller, String... owners) {
        ContentProviderHelper<List<T>> helper = new ContentProviderHelper<List<T>>(
                RuntimeEnvironment.getApplication().getContentResolver(), uri, marshaller);
        for (String owner : owners)
            helper.store(owner, new ArrayList<T>());
    }
}
