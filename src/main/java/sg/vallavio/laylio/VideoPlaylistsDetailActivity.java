/*
 * Shows the videos of one video playlist, chosen by the "selected_item" intent extra, as a grid,
 * and opens a player activity for a tapped video. onCreate builds the views, adapter and grid,
 * then initObservables builds three loader-backed observables, which onResume subscribes. The
 * playlist observable searches every owner's playlists for the one whose id equals itemId and
 * emits only when it finds it. Grid items are keyed by the string form of each Video's hashCode,
 * and the click handler maps a tapped item back to its video with the same key, so both sides must
 * derive the id the same way.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.tracking.Tracker;

public class VideoPlaylistsDetailActivity extends TopPanelAndSideMenuFragmentActivity {

    private ImageView backgroundImage;
    private RecyclerView videoListView;
    private TextView title;
    private ContentListItemAdapter adapter;
    private String itemId;
    /**
     * Emits the matching playlist on the main thread. onResume subscribes it twice: once to fill
     * the grid and once inside combineLatest for clicks.
     */
    private Observable<VideoPlaylist> videoPlaylistObservable;
    private Observable<List<Station>> stationsObservable;
    private Observable<Product> productObservable;

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker=new Tracker(this);
        setContentView(R.layout.content_list_layout);

        initViews();

        // Must be set before any loader result reaches the map in initObservables, because the
        // lookup calls itemId.equals on every playlist id.
        itemId = getIntent().getStringExtra("selected_item");
        // The adapter starts with an empty list. The onNext in onResume replaces its items once
        // the playlist arrives.
        adapter = new ContentListItemAdapter(this,new ArrayList<ContentListItem>(),R.layout.video_list_item_view,R.id.video_title,R.id.video_image,centerImageInside());
        videoListView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        videoListView.setLayoutManager(new GridLayoutManager(this,getResources().getInteger(R.integer.small_content_columns)));
        videoListView.setHasFixedSize(true);

        videoListView.setAdapter(adapter);

        // Runs before setBackgroundImageAndColor, because that call receives productObservable and
        // stationsObservable, which would still be null without it.
        initObservables();

        setBackgroundImageAndColor(productObservable,stationsObservable,backgroundImage,title);

        initTopPanelAndSideMenu();
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);
        videoListView = (RecyclerView) findViewById(R.id.contentlist_items);
        title = (TextView) findViewById(R.id.contentlist_title);
        title.setText(getString(R.string.videos_label));
    }

    private boolean centerImageInside() {
        return false;
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        // Moved to the main thread because every subscriber below touches the adapter or starts an
        // activity.
        // The selected playlist may belong to the product or to a station, so every owner's
        // playlists are searched.
        videoPlaylistObservable = new VideoPlaylistsObservable(authority).create(this,getSupportLoaderManager())
                .map(new Func1<Map<String, List<VideoPlaylist>>, VideoPlaylist>() {
                    @Override
                    public VideoPlaylist call(Map<String, List<VideoPlaylist>> playlistsByOwner) {
                        // Owners are scanned in the map's iteration order and the first playlist
                        // with a matching id is returned. If the same id appears under two owners,
                        // whichever list comes first wins.
                        for(List<VideoPlaylist> playlists:playlistsByOwner.values()){
                            for(VideoPlaylist playlist:playlists){
                                if(itemId.equals(playlist.getId())){
                                    return playlist;
                                }
                            }
                        }
                        // A null means no owner has the playlist. NonNullFilter drops it, so
                        // subscribers never receive null and nothing is shown.
                        return null;
                    }
                }).filter(new NonNullFilter<VideoPlaylist>())
                .observeOn(AndroidSchedulers.mainThread());
        productObservable = new ProductObservable(authority).selectByParentId(productId,this,getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId,this,getSupportLoaderManager());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The currently selected station id tells RippleColorTargetSubscriber which station's
        // colour to apply to the adapter.
        String stationId = new PlayerIntentHelper(this).getSelectedStationId();
        addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId,adapter)));
        addSubscription(videoPlaylistObservable.subscribe(new CrashlyticsLoggingSubscriber<VideoPlaylist>() {
            @Override
            public void onNext(VideoPlaylist videoPlaylist) {
                // Each playlist emission records an album view and replaces the whole grid with
                // that playlist's videos.
                tracker.trackVideoAlbum(videoPlaylist.getTitle());
                adapter.setItems(videoToVideoListItem(videoPlaylist));
            }
        }));
        // combineLatest emits nothing until at least one click and one playlist have arrived.
        // After that, every emission from either side yields a tuple of the latest click and the
        // latest playlist.
        addSubscription(Observable.combineLatest(adapter.getItemClickObservable(), this.videoPlaylistObservable, new Func2<ContentListItem, VideoPlaylist, Tuple2<ContentListItem, VideoPlaylist>>() {
            @Override
            public Tuple2<ContentListItem, VideoPlaylist> call(ContentListItem item, VideoPlaylist videoPlaylist) {
                return new Tuple2<ContentListItem, VideoPlaylist>(item, videoPlaylist);
            }
        }).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, VideoPlaylist>>() {
            @Override
            public void onNext(Tuple2<ContentListItem, VideoPlaylist> tuple2) {
                ContentListItem item = tuple2.getA();
                VideoPlaylist videoPlaylist = tuple2.getB();
                // These defaults stay empty when no video matches the tapped id, and the player
                // intent is still started with them.
                String videoURL="";
                String videoTitle="";
                String videoDescription="";
                // The loop has no break, so if two videos produce the same hash string, the later
                // one in the list supplies the URL, title and description.
                for(Video v:videoPlaylist.getVideos()){
                    // Example: a Video whose hashCode is 12345 was listed by videoToVideoListItem
                    // with id "12345", so tapping that item selects it here.
                    if(item.getId().equals(String.valueOf(v.hashCode()))){
                        videoURL=v.getLinkString();
                        videoTitle=v.getTitle();
                        videoDescription=v.getDescription();
                    }
                }
                tracker.trackVideoView(videoPlaylist.getTitle(),videoTitle);

                Intent intent = new Intent(VideoPlaylistsDetailActivity.this, VideoPlayerActivity.class);
                intent.putExtra("selected_video_url",videoURL);
                intent.putExtra("selected_video_title",videoTitle);
                intent.putExtra("selected_video_description",videoDescription);
                startActivity(intent);
            }
        }));
    }

    /**
     * Builds one item per video in playlist order, each with the hash-derived id, the image URL
     * and the title. An empty playlist yields an empty grid.
     */
    private List<ContentListItem> videoToVideoListItem(VideoPlaylist videoPlaylist) {
        List<ContentListItem> items=new ArrayList<>();
        for(Video v:videoPlaylist.getVideos()){
            items.add(new ContentListItem(String.valueOf(v.hashCode()),v.getImageUrl(),v.getTitle()));
        }
        return items;
    }

    private List<RippleColorTarget> getListOfRippleTargets() {
        List<RippleColorTarget> targets = new ArrayList<>();
        targets.add(adapter);
        return targets;
    }
}
