/*
 * Robolectric test that builds the last-ten-songs landing screen, waits for its three station rows
 * and taps the third, GFM Talk. It checks that the tap starts exactly one activity,
 * LastTenSongsActivity, with the station id gfm3 in selected_item. It then builds the songs screen
 * from that same intent, so the second screen gets exactly the extras the landing sent. Last, it
 * checks the first and tenth rows of the ten-row song list. A pause and resume of the landing
 * before the tap checks that returning from another screen leaves a single tap opening a single
 * screen.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the landing lists the stations with playout history, and a station's last ten songs show. */
@RunWith(RobolectricTestRunner.class)
public class LastTenSongsActivityTest {

    @Test
    public void stationsWithHistoryAndTheirLastTenSongs() throws Exception {
        Host.sync();
        Host.bindAudioService(); // the songs screen connects to the audio service
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById runs.
        ActivityController<LastTenSongsLandingActivity> controller = Robolectric.buildActivity(LastTenSongsLandingActivity.class).setup();
        final LastTenSongsLandingActivity landing = controller.get();
        final RecyclerView stations = (RecyclerView) landing.findViewById(R.id.contentlist_items);
        // Adapter position 2 is the third station, the GFM Talk row asserted below and tapped
        // afterwards.
        Host.waitForItems(stations, 3);
        // back from another screen: a tap still opens one screen
        controller.pause().resume();
        // The list must hold its three rows again after the resume, or the view holder for
        // position 2 below would be missing.
        Host.waitForItems(stations, 3);
        assertEquals("GFM Talk", ((TextView) stations.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.content_landing_list_item_text)).getText().toString());

        Host.tap(stations, 2);
        Intent next = Host.nextStartedActivity(landing);
        assertEquals(LastTenSongsActivity.class.getName(), next.getComponent().getClassName());
        // The landing passes the tapped station's id, not its label, in the selected_item extra.
        assertEquals("gfm3", next.getStringExtra("selected_item"));
        // A second queued start here would mean the one tap opened two screens, the case that the
        // pause and resume above sets up.
        assertNull(shadowOf(landing).getNextStartedActivity());

        // Building from the captured intent hands the songs screen the gfm3 extra exactly as the
        // landing sent it.
        LastTenSongsActivity activity = Robolectric.buildActivity(LastTenSongsActivity.class, next).setup().get();
        RecyclerView songs = (RecyclerView) activity.findViewById(R.id.contentlist_items);
        Host.waitForItems(songs, 10);
        // Row numbers are one-based and end in a dot: position 0 reads "1." and position 9 reads
        // "10.".
        assertEquals("1.", text(songs, 0, R.id.song_number));
        assertEquals("Morning Headlines", text(songs, 0, R.id.song_title));
        assertEquals("GFM Newsroom", text(songs, 0, R.id.song_artist));
        assertEquals("10.", text(songs, 9, R.id.song_number));
        assertEquals("Book Club", text(songs, 9, R.id.song_title));
        assertEquals("Culture Desk", text(songs, 9, R.id.song_artist));
    }


    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking for
     * an unbound position fails with a NullPointerException rather than an assertion.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
