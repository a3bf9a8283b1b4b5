/*
 * List screen for the playlists under the parent item id that ContentActivity provides. Playlists
 * are loaded for that id and delivered on the main thread, and each one becomes a list item that
 * uses its first item's image as cover. The detail intent opens PlaylistsDetailActivity carrying
 * the same parent id.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.laylio.tracking.Tracker;

public class PlaylistsActivity extends ContentActivity<Playlist>
{
    private Observable<List<Playlist>> playlistsObservable;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String authority = getResources().getString(R.string.contentprovider_authority);
        this.playlistsObservable = new PlaylistsObservable(authority).selectByParentId(getItemId(), this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(final Tracker tracker, final String itemId)
    {
        tracker.trackPlaylistsView(itemId);
    }

    @Override
    public Intent getDetailActivityIntent()
    {
        final Intent intent = new Intent(this, PlaylistsDetailActivity.class);
        // The detail screen receives this screen's parent id under "selected_item_parent_id".
        intent.putExtra("selected_item_parent_id", getItemId());

        return intent;
    }

    @Override
    public Observable<List<Playlist>> getContentObservable()
    {
        return this.playlistsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Playlist> playlists)
    {
        final List<ContentListItem> items = new ArrayList<>();

        for (Playlist p : playlists)
            items.add(new ContentListItem(p.getId(), p.getItems().isEmpty() ? null : p.getItems().get(0).getImage(), p.getTitle()));

        return items;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.podcasts_label);
    }

    @Override
    public boolean centerImagesInside() {
        return false;
    }
    @Override
    public boolean setCategoryLayout() {
        return false;
    }
}
