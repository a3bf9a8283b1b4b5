/*
 * Follows the DJs flow from the landing tiles to one owner's list and then to one DJ's detail,
 * checking labels and intent extras at each step. Each screen is built from the intent that the
 * previous one started. waitForItems and text are package-visible so that other screen tests can
 * reuse them.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 9: DJs by owner, the owner's list, then one DJ's detail. */
@RunWith(RobolectricTestRunner.class)
public class DJsActivityTest {

    @Test
    public void landingTileOpensTheOwnersDJsAndADJOpensItsDetail() throws Exception {
        Host.sync();
        DJsLandingActivity landing = Robolectric.buildActivity(DJsLandingActivity.class).setup().get();
        // the product has no DJs: one tile per station
        RecyclerView tiles = waitForItems(landing, 3);
        assertEquals("GFM Hits", text(tiles, 0));
        Intent list = Host.tap(landing, tiles, 0);
        assertEquals(DJsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("gfm1", list.getStringExtra("selected_item"));
        // The owner's title travels in the intent so the list screen can show it without loading
        // the owner.
        assertEquals("GFM Hits", list.getStringExtra("selected_photo_album_title"));

        DJsActivity djs = Robolectric.buildActivity(DJsActivity.class, list).setup().get();
        RecyclerView items = waitForItems(djs, 2);
        assertEquals("Ben Tan", text(items, 1));
        // Position 1 is the owner's second DJ; the detail gets both the DJ's id and the owner's id
        // in its extras.
        Intent detail = Host.tap(djs, items, 1);
        assertEquals(DJsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gfm1_dj2", detail.getStringExtra("selected_item"));
        assertEquals("gfm1", detail.getStringExtra("selected_item_parent_id"));

        final DJsDetailActivity dj = Robolectric.buildActivity(DJsDetailActivity.class, detail).setup().get();
        // The name shows once the DJ has loaded, so the description and biography are read only
        // after that.
        Host.waitUntil("the DJ", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ben Tan".equals(((TextView) dj.findViewById(R.id.djs_detail_name)).getText().toString());
            }
        });
        assertEquals("Drive time", ((TextView) dj.findViewById(R.id.djs_detail_description)).getText().toString());
        assertEquals("Ben Tan hosts drive time on GFM Hits and has been on radio for 6 years.",
                ((TextView) dj.findViewById(R.id.djs_detail_biography)).getText().toString());
    }

    static RecyclerView waitForItems(Activity activity, int count) throws Exception {
        // Every screen that uses this keeps its list under the id contentlist_items.
        return Host.waitForItems((RecyclerView) activity.findViewById(R.id.contentlist_items), count);
    }

    static String text(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so this relies
        // on waitForItems having laid out the list first.
        return ((ContentItemViewHolder) list.findViewHolderForAdapterPosition(position)).getTextView().getText().toString();
    }
}
