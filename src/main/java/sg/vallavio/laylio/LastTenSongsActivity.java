/*
 * Shows the playout history of one station, whose id arrives as the "selected_item" extra.
 * onCreate sets up the list and an empty adapter, and builds loader-backed observables for the
 * product, the stations and that station's history. onResume merges stations and history into song
 * rows for the adapter, and asks ManualSyncService to resync whenever the service client reports a
 * new distinct song. It also connects the client, which onPause disconnects. The row colour comes
 * from the station that PlayerIntentHelper names, and otherwise from the displayed station's
 * primary colour.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.common.data.Song;
import sg.vallavio.config.Colour;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.sync.ManualSyncService;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.utils.ImageFinder;

public class LastTenSongsActivity extends TopPanelAndSideMenuFragmentActivity {

    private RecyclerView songList;
    private SongListItemAdapter adapter;
    /**
     * The id is used for the history query, the sync intent, row lookup and tracking. If the extra
     * is absent it is null, no station id equals it, and the list stays empty.
     */
    private String stationId;
    private Observable<List<Station>> stationsObservable;
    private Observable<Product> productObservable;
    private Observable<List<PlayoutHistoryItem>> playoutHistoryObservable;
    private TextView title;
    private ImageView backgroundImage;
    private TextView songNumber;
    private Tracker tracker;
    private Observable<Long> triggerSyncObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.content_list_layout);
        initViews();

        Intent intent = getIntent();
        stationId = intent.getStringExtra("selected_item");
        Resources resources = getResources();
        String providerAuthority = resources.getString
                (R.string.contentprovider_authority);
        String productId = resources.getString(R.string.product_id);
        // The row count never changes the RecyclerView's own size, so it can skip measuring again
        // when items change.
        songList.setHasFixedSize(true);
        songList.setLayoutManager(new LinearLayoutManager(this));
        int padding = getResources().getInteger(R.integer.grid_list_padding);
        songList.addItemDecoration(
                new SpacesItemDecoration(padding));
        // The adapter starts empty and is filled by setItems in onResume.
        adapter = new SongListItemAdapter(this,
                new ArrayList<SongListItem>(),
                R.layout.song_list_item_view,
                R.id.song_number,
                R.id.song_title,
                R.id.song_artist,
                R.id.song_cover_url);

        songList.setAdapter(adapter);

        // Each of these loader-backed streams is moved to the main thread, because its consumers
        // update views.
        productObservable = new ProductObservable(providerAuthority)
                .selectByParentId(
                        productId
                        , this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        stationsObservable = new StationsObservable(providerAuthority)
                .selectByParentId(
                        productId
                        , this, getSupportLoaderManager()
                )
                .observeOn(AndroidSchedulers.mainThread());

        // The history is queried by this station's id as parent, unlike the product and stations,
        // which use the product id.
        playoutHistoryObservable = new PlayoutHistoryObservable(providerAuthority)
                .selectByParentId(
                        stationId
                        , this,getSupportLoaderManager()
                )
                .observeOn(AndroidSchedulers.mainThread());

        title.setText(resources.getString(R.string.last10songs_label));

        triggerSyncObservable = Observable.interval(10, TimeUnit.SECONDS);

        initTopPanelAndSideMenu();
        setBackgroundImageAndColor(productObservable, stationsObservable, backgroundImage, title);

    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);
        View songItemView = View.inflate(this, R.layout.song_list_item_view, null);
        songNumber = (TextView)songItemView.findViewById(R.id.song_number);
        title = (TextView) findViewById(R.id.contentlist_title);
        songList = (RecyclerView) findViewById(R.id.contentlist_items);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A view is recorded on every resume, not only on first creation.
        tracker.trackLast10SongsView(stationId);

        // request a sync of the playout history whenever a new song comes in
        addSubscription(RadioactiveServiceClient
                .getInstance().getSongObservable()
                
                .distinct()
                .subscribe(new CrashlyticsLoggingSubscriber<Song>(){

                    @Override
                    public void onNext(Song song){
                            // distinct() drops any Song equal to one already seen in this
                            // subscription, so a repeated current song does not start another
                            // sync. Null songs are skipped here.
                            if (song != null) {
                                // The service gets the "manual_sync" action with the station id
                                // under "selected_station".
                                Intent manualSyncIntent = new Intent(LastTenSongsActivity.this, ManualSyncService.class);
                                manualSyncIntent.setAction("manual_sync");
                                manualSyncIntent.putExtra("selected_station", stationId);
                                startService(manualSyncIntent);
                            }
                    }
                }));


        // A new row list is rebuilt whenever either the stations or the history emits.
        Observable<List<SongListItem>> playoutItemsObs =

                (Observable.combineLatest

                        (stationsObservable, playoutHistoryObservable
                                , new Func2<List<Station>, List<PlayoutHistoryItem>, List<SongListItem>>() {

                            @Override
                            public List<SongListItem> call(List<Station> stations, List<PlayoutHistoryItem> playoutHistoryItems) {

                                List<SongListItem> returnList = new ArrayList<SongListItem>();
                                // This is resolved once per emission, before the loop, from the
                                // station that the intent selected.
                                Colour stationColour = getSelectedStationColour(stations);
                                for(Station s: stations){

                                    // Only the station whose id matches stationId produces rows,
                                    // and the loop breaks after it.
                                    if(s.getId().equals(stationId)){

                                        // If the selected station was not found, the colour falls
                                        // back to this station's primary colour.
                                        if(stationColour == null){
                                            stationColour = s.getColours().getPrimary();
                                        }

                                        for(PlayoutHistoryItem historyItem: playoutHistoryItems){

                                            // Every row gets the same station logo, chosen for a
                                            // 100 by 100 size, as its default image beside the
                                            // song's own cover URL.
                                            ImageFinder defImage = new ImageFinder(s.getLogos());
                                            returnList.add(
                                                    new SongListItem(historyItem.getSong().getRawCoverUrl(),
                                                    historyItem.getSong().getTrack(), historyItem.getSong().getArtist(),
                                                    stationColour, defImage.findImage(100, 100).getUrl()));

                                        }
                                        break;
                                    }
                                }

                                // If no station matches, this returns an empty list, which clears
                                // the adapter.
                                return returnList;
                            }
                        }));



        addSubscription(
                playoutItemsObs
                        .subscribe(new CrashlyticsLoggingSubscriber<List<SongListItem>>() {
                            @Override
                            public void onNext(final List<SongListItem> songListItems) {

                                // Replaces the adapter's whole item list with the latest rows.
                                adapter.setItems(songListItems);

                            }
                        })
        );
        
        // This connect is paired with the disconnect in onPause, so the client is held only while
        // the screen is in the foreground.
        RadioactiveServiceClient.getInstance().connect(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RadioactiveServiceClient.getInstance().disconnect(this);
    }

    /**
     * Returns the primary colour of the station the intent selected, or null when no station has
     * that id (for example, an empty list). The caller then falls back to another colour.
     */
    private Colour getSelectedStationColour(List<Station> stations) {
        String selectedStationId = new PlayerIntentHelper(this).getSelectedStationId();
        for (Station s : stations) {
            if (s.getId().equals(selectedStationId)) {
                return s.getColours().getPrimary();
            }
        }
        return null;
    }
}
