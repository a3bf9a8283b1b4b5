/*
 * Landing screen listing one entry for each owner, meaning the product and then each station, that
 * has at least one video playlist. The shared ContentLandingActivity supplies the product and
 * station data, and this class provides the playlists observable, the transformer that merges the
 * three into list items, the tracking call, and the intents for the content and detail screens.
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

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.tracking.Tracker;

public class VideoPlaylistsLandingActivity extends ContentLandingActivity<VideoPlaylist> {

    private Observable<Map<String,List<VideoPlaylist>>> videoPlaylistsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The map is keyed by owner id, either the product id or a station id, which is how the
        // transformer below looks entries up. Results are delivered on the main thread.
        videoPlaylistsObservable = new VideoPlaylistsObservable(authority).create(this,getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackVideosLandingView();
    }


    @Override
    public Intent getContentIntent() {
        return new Intent(this,VideoPlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this,VideoPlaylistsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<VideoPlaylist>> videoPlaylists) {
                List<ContentListItem> items = new ArrayList<>();
                // An owner gets an entry only when its key exists and its list is non-empty, and
                // the entry's image is that list's first playlist image. Example: for the map {P:
                // [a, b], S1: []}, product P and station S1 yield a single item, P, with a's
                // image.
                if(videoPlaylists.containsKey(product.getId()) && !videoPlaylists.get(product.getId()).isEmpty()){
                    items.add(new ContentListItem(product.getId(),videoPlaylists.get(product.getId()).get(0).getImage(),product.getName()));
                }

                // Station entries follow the product entry, in the order the station list gives.
                for(Station s:stations){
                    if(videoPlaylists.containsKey(s.getId()) && !videoPlaylists.get(s.getId()).isEmpty()){
                        items.add(new ContentListItem(s.getId(),videoPlaylists.get(s.getId()).get(0).getImage(),s.getName()));
                    }
                }
                return items;
            }
        };
    }

    @Override
    public Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }

}
