/*
 * Walks from the playlists landing, through an owner's playlists, to one podcast item's detail,
 * then to its play button. The landing must still show all four owner tiles when gfm3's first
 * playlist is empty. The detail of the second item of gfm_podcast must show its title and its
 * playlist's title. Play must open FilePlayerActivity and store that playlist and the item's media
 * address as the selection PlayerIntentHelper reads. The player built from the captured intent
 * must then show the same item as its active programme.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a podcast item's detail, and its play button opening the podcast player on that item. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistItemDetailActivityTest {

    @Test
    public void playOpensThePodcastPlayerOnThatItem() throws Exception {
        Host.sync();
        // gfm3's first playlist has no items yet: the landing still has every owner's tile, and
        // gfm3's tile lists its two playlists
        PlaylistsLandingActivity landing = Robolectric.buildActivity(PlaylistsLandingActivity.class).setup().get();
        // Position 3 of the four tiles is gfm3's; this form of Host.tap returns the intent the tap
        // started.
        Intent owner = Host.tap(landing, Host.waitForItems((RecyclerView) landing.findViewById(R.id.contentlist_items), 4), 3);
        assertEquals(PlaylistsActivity.class.getName(), owner.getComponent().getClassName());
        PlaylistsActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class, owner).setup().get();
        // Both of gfm3's playlists are listed, the empty one included.
        Host.waitForItems((RecyclerView) playlists.findViewById(R.id.contentlist_items), 2);

        // The detail intent is built by hand for gfm_podcast of owner gfm, not reached by a tap.
        Intent playlist = new Intent(RuntimeEnvironment.getApplication(), PlaylistsDetailActivity.class)
                .putExtra("selected_item", "gfm_podcast").putExtra("selected_item_parent_id", "gfm");
        final PlaylistsDetailActivity items = Robolectric.buildActivity(PlaylistsDetailActivity.class, playlist).setup().get();
        RecyclerView grid = Host.waitForItems((RecyclerView) items.findViewById(R.id.playlistitemsview), 3);
        ((PlaylistItemRecyclerViewAdapter.PlaylistItemViewHolder) grid.findViewHolderForAdapterPosition(1)).getInfoButton().performClick();
        Intent detail = shadowOf(items).getNextStartedActivity();
        assertEquals(PlaylistItemDetailActivity.class.getName(), detail.getComponent().getClassName());

        final PlaylistItemDetailActivity item = Robolectric.buildActivity(PlaylistItemDetailActivity.class, detail).setup().get();
        // The title is polled until it is filled, since the screen is set up before its item is
        // shown.
        Host.waitUntil("the item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(item, R.id.playlistitem_title).length() > 0;
            }
        });
        assertEquals("Episode 2: The studio", text(item, R.id.playlistitem_title));
        assertEquals("GFM Podcast", text(item, R.id.playlist_title));

        item.findViewById(R.id.player_btn_play).performClick();
        Intent player = shadowOf(item).getNextStartedActivity();
        assertEquals(FilePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The selection is read back from a fresh PlayerIntentHelper, so the play click must have
        // stored it where any context can read it.
        PlayerIntentHelper selection = new PlayerIntentHelper(item);
        assertEquals("gfm_podcast", selection.getSelectedPlaylistId());
        assertEquals("http://127.0.0.1:18080/media/gfm_podcast_ep2.mp3", selection.getSelectedPlaylistItemUrl().toString());

        // The audio service is bound before the player is built, as in the songs test.
        Host.bindAudioService();
        final FilePlayerActivity podcast = Robolectric.buildActivity(FilePlayerActivity.class, player).setup().get();
        Host.waitUntil("the player on that item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player is on the tapped item when its active programme label shows that
                // item's title.
                return "Episode 2: The studio".equals(podcast.getActiveProgrammeLabel().getText().toString());
            }
        });
    }

    private static String text(PlaylistItemDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
