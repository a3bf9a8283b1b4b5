/*
 * Landing screen for playlists, grouped by owner: one entry for the product and one for each
 * station that has playlists. getContentItemTransformer turns a product, its stations and the
 * playlists map into list entries. getContentIntent and getDetailIntent name the screens opened
 * from this one.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class PlaylistsLandingActivity extends ContentLandingActivity<Playlist>
{
    /**
     * Playlists keyed by owner id, which is either the product id or a station id, as the
     * transformer looks them up.
     */
    private Observable<Map<String, List<Playlist>>> playlistsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Observed on the main thread so whatever consumes the map runs on the UI thread.
        playlistsObservable = new PlaylistsObservable(authority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker)
    {
        tracker.trackPlaylistsLandingView();
    }

    @Override
    public Intent getContentIntent()
    {
        return new Intent(this, PlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent()
    {
        return new Intent(this, PlaylistsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>> getContentItemTransformer()
    {
        return new Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>>()
        {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Playlist>> playlists)
            {
                // The product entry comes first, then stations in list order. For example, take
                // stations S1 and S2 with a map holding one playlist under the product id and an
                // empty list under S2. The result is a single product entry.
                List<ContentListItem> items = new ArrayList<>();

                if ( playlists.containsKey(product.getId()) && !playlists.get(product.getId()).isEmpty() )
                {
                    // The cover image comes from the first item of the first playlist, none if
                    // that playlist has no items.
                    List<PlaylistItem> first = playlists.get(product.getId()).get(0).getItems();
                    items.add(new ContentListItem(product.getId(), first.isEmpty() ? null : first.get(0).getImage(), product.getName()));
                }

                // Stations absent from the map, or mapped to an empty list, are skipped, so the
                // result can be empty.
                for (Station s : stations)
                {
                    if ( playlists.containsKey(s.getId()) && !playlists.get(s.getId()).isEmpty() )
                    {
                        List<PlaylistItem> first = playlists.get(s.getId()).get(0).getItems();
                        items.add(new ContentListItem(s.getId(), first.isEmpty() ? null : first.get(0).getImage(), s.getName()));
                    }
                }
                return items;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Playlist>>> getContentObservable()
    {
        return playlistsObservable;
    }

    @Override
    public boolean centerContentInside()
    {
        return false;
    }
}
