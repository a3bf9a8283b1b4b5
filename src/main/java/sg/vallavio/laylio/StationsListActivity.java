/*
 * Shows the product's stations in a grid and opens the player for a tapped station. onCreate
 * builds the views, the product and station observables (from a content authority and product id,
 * delivered on the main thread) and an adapter that starts empty. Each onResume subscribes to the
 * station list, marks the station last chosen through PlayerIntentHelper, tints it with its
 * primary colour and picks the column count from the list size. It also subscribes to adapter
 * clicks, which record the choice and start the player.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Activity showing the stations list as a grid
 */
public class StationsListActivity extends TopPanelAndSideMenuFragmentActivity{
    private StationsListAdapter adapter;
    private RecyclerView stationsView;
    private Observable<List<Station>> stationsObservable;
    private Observable<Product> productObservable;
    private ImageView backgroundImage;
    private TextView title;
    private Tracker stationListTracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        stationListTracker = new Tracker(this);

		setContentView(R.layout.stations_list_layout);
        initViews();
        initObservables();

        // Starts empty; the stations arrive through the subscription made in onResume.
        adapter = new StationsListAdapter(this, new ArrayList<Station>());
        stationsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        // Declares that item changes never alter the RecyclerView's own size, so it can skip
        // re-measuring itself when the data changes.
        stationsView.setHasFixedSize(true);
        stationsView.setAdapter(adapter);

        initTopPanelAndSideMenu(false);
    }

    private void initViews(){
        stationsView = (RecyclerView)findViewById(R.id.stations_list_view);
        backgroundImage = (ImageView)findViewById(R.id.stationlist__img_bg);
        title = (TextView)findViewById(R.id.station_selector_title);
    }

    private void initObservables(){
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        this.productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        setBackgroundImageAndColor(this.productObservable, stationsObservable, backgroundImage, title );

    }

    @Override
    public void onResume(){
        super.onResume();
        stationListTracker.trackStationsListView();
        // Read on each resume, so coming back from the player highlights the station chosen there.
        final String stationId = (new PlayerIntentHelper(this)).getSelectedStationId();
        addSubscription(stationsObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                int c= Color.TRANSPARENT;
                // Reset first, so a list without the saved station shows no selection and keeps a
                // transparent tint.
                adapter.setSelectedIndex(-1);
                for(int i=0; i<stations.size();i++){
                    // If the id appears more than once, the last match sets both the index and the
                    // colour.
                    if(stations.get(i).getId().equals(stationId)){
                        adapter.setSelectedIndex(i);
                        Colour col = stations.get(i).getColours().getPrimary();
                        // The station's primary RGB is combined with a fixed alpha; for example,
                        // primary (200, 30, 30) gives that colour at BACKGROUND_ALPHA opacity.
                        c = Color.argb(Constants.BACKGROUND_ALPHA, col.getR(), col.getG(), col.getB());
                    }
                }
                adapter.setItems(stations, c);
                // Lists at or above the threshold use the no-text column count and smaller lists
                // use the with-text count; the layout manager is set only here, so the grid has
                // none until the first list arrives.
                if(stations.size()>=getResources().getInteger(R.integer.number_of_station_threshold)) {
                    stationsView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.stations_notext_columns)));
                }
                else{
                    stationsView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.stations_withtext_columns)));
                }
            }
        }));

        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<Station>() {
            @Override
            public void onNext(Station station) {
                stationListTracker.trackStationSelected(station.getId());
                PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(StationsListActivity.this);
                // The id is stored through the helper before the player Intent is built from it.
                playerIntentHelper.setSelectedStation(station.getId());
                startActivity(playerIntentHelper.getPlayerIntent());

            }
        }));
    }

	@Override
	public void onPause() {
		super.onPause();
	}
}
