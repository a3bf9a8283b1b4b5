/*
 * Builds the photo grid for album gfm_album1 of owner gfm, taps the second of its three photos and
 * checks that the tap opens PhotosSwipeActivity. It then builds the viewer from that captured
 * intent and waits for its pager to hold all three pages. The viewer must open on the tapped page,
 * 1. The next and previous buttons move one page at a time and stop at both ends, 2 and 0, without
 * wrapping.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 11: a photo tapped in its album opens the swipe viewer there; previous and next move it. */
@RunWith(RobolectricTestRunner.class)
public class PhotosSwipeActivityTest {

    @Test
    public void previousAndNextMoveThroughTheAlbum() throws Exception {
        Host.sync();
        Intent album = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumsDetailActivity.class)
                .putExtra("selected_item", "gfm_album1").putExtra("selected_item_parent_id", "gfm")
                .putExtra("selected_photo_album_title", "Harbour festival");
        PhotoAlbumsDetailActivity grid = Robolectric.buildActivity(PhotoAlbumsDetailActivity.class, album).setup().get();
        // waitForItems returns the list it waited on, so the call can feed the tap directly.
        RecyclerView photos = Host.waitForItems((RecyclerView) grid.findViewById(R.id.photos_gridview), 3);
        // This form of Host.tap returns the intent the tap started.
        Intent swipe = Host.tap(grid, photos, 1);
        assertEquals(PhotosSwipeActivity.class.getName(), swipe.getComponent().getClassName());

        PhotosSwipeActivity viewer = Robolectric.buildActivity(PhotosSwipeActivity.class, swipe).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photos_view_pager);
        Host.waitUntil("the album's photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 3;
            }
        });
        // The viewer opens on the tapped position 1, not on the album's first photo.
        assertEquals(1, pager.getCurrentItem());
        viewer.findViewById(R.id.next_photo_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        // the last photo stays
        viewer.findViewById(R.id.next_photo_btn).performClick();
        // At the last index, 2, next leaves the page in place instead of wrapping to 0.
        assertEquals(2, pager.getCurrentItem());
        viewer.findViewById(R.id.previous_photo_btn).performClick();
        viewer.findViewById(R.id.previous_photo_btn).performClick();
        // Two steps back from 2 reach the first photo, 0.
        assertEquals(0, pager.getCurrentItem());
        // the first photo stays
        viewer.findViewById(R.id.previous_photo_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
