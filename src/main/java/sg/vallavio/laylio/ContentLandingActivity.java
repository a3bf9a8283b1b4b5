/*
 * Shows a grid of tiles built by a subclass and sends a tile tap either to a content list or to a
 * detail screen. onCreate builds the views, the adapter and the product and stations streams.
 * onResume then feeds product, stations and the subclass's content map through the subclass
 * transformer into the adapter, takes the ripple color from the stations, and handles clicks.
 * Subclasses supply the content stream, the transformer, both target intents, image centering and
 * tracking. The fields set in onCreate must exist before onResume subscribes to them.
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
import rx.functions.Func3;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * T is the content type held in the lists of the map from getContentObservable; tile ids are
 * looked up as keys of that map.
 */
public abstract class ContentLandingActivity<T extends Identifiable> extends TopPanelAndSideMenuFragmentActivity {

	private ImageView backgroundImage;
	private TextView title;
	private RecyclerView itemsView;
	private ContentListItemAdapter adapter;
	private Observable<Product> productObservable;
	private Observable<List<Station>> stationsObservable;
	private Tracker landingActivityTracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		landingActivityTracker = new Tracker(this);
		setContentView(R.layout.content_list_layout);
		backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);
		title = (TextView) findViewById(R.id.contentlist_title);
		itemsView = (RecyclerView) findViewById(R.id.contentlist_items);
        // Spacing between tiles comes from an integer resource, so it can differ per screen
        // configuration.
        itemsView.addItemDecoration(
                new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
		// The column count is also a resource value, so the grid width in tiles is set outside the
		// code.
		itemsView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
		itemsView.setHasFixedSize(true);
		// The adapter starts with an empty, mutable list; setItems later clears and refills that
		// same list.
		adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(),
						R.layout.content_landing_list_item_view,
						R.id.content_landing_list_item_text,
						R.id.content_landing_list_item_background,
						centerContentInside());
		itemsView.setAdapter(adapter);
		// The title is whatever text the caller put in "selected_content_type"; if that extra is
		// missing the title shows nothing.
		title.setText(getIntent().getStringExtra("selected_content_type"));
		String productId = getResources().getString(R.string.product_id);
		String authority = getResources().getString(R.string.contentprovider_authority);
		// Both streams are loaded for the product id from resources through the support loader
		// manager, and they are kept so getProductObservable and getStationsObservable can hand
		// them to onResume.
		productObservable = (new ProductObservable(authority)).selectByParentId(productId,this,getSupportLoaderManager());
		stationsObservable = (new StationsObservable(authority)).selectByParentId(productId,this,getSupportLoaderManager());
		setBackgroundImageAndColor(productObservable,stationsObservable,backgroundImage,title);

		initTopPanelAndSideMenu();
	}

	/**
	 * Decides whether tile images are fitted inside (true) or cropped to fill (false).
	 */
	public abstract boolean centerContentInside();

	/**
	 * Turns the latest product, station list and content map into the tiles to show.
	 */
	public abstract Func3<Product,List<Station>,Map<String,List<T>>,List<ContentListItem>> getContentItemTransformer();
	public abstract Observable<Map<String,List<T>>> getContentObservable();
	public abstract Intent getContentIntent();
	public abstract Intent getDetailIntent();


	public void onResume() {
		super.onResume();
		updateTracker(landingActivityTracker);
		PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(this);
		String stationId = playerIntentHelper.getSelectedStationId();

		// combineLatest emits only once each of the three streams has emitted, then again on any
		// new value; each result fully replaces the adapter's items.
		addSubscription(Observable.combineLatest(
				getProductObservable(),
				getStationsObservable(),
				getContentObservable(),
				getContentItemTransformer()
		).subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
			@Override
			public void onNext(List<ContentListItem> list) {
				getAdapter().setItems(list);
			}
		}));
		// The adapter reads the ripple color only when it creates a view holder, so a color set
		// later affects only holders made after it.
		addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));
        // Each emitted tuple carries a clicked tile and a content map whose entry under the tile
        // id decides where to go.
        addSubscription(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(),getContentObservable())
				.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, Map<String, List<T>>>>() {
                    @Override
                    public void onNext(Tuple2<ContentListItem, Map<String, List<T>>> itemMapTuple2) {
                        String key = itemMapTuple2.getA().getId();
                        String name = itemMapTuple2.getA().getText();
                        Map<String, List<T>> items = itemMapTuple2.getB();
                        // Several entries open the content list, a single one opens its detail directly
                        if (items.containsKey(key) && !items.get(key).isEmpty()) {
                            // Example: key "s1" mapped to three items opens the content list with
                            // "s1" as selected_item; mapped to one item, it opens that item's
                            // detail with "s1" as its parent id; a missing or empty entry does
                            // nothing.
                            if (items.get(key).size() > 1) {
                                startNextActivity(getContentIntent(), key, name);
							} else {
								// The tile id becomes the parent id and the single entry's id
								// becomes the selected item, so the detail screen can find it.
								startNextActivity(getDetailIntent().putExtra("selected_item_parent_id", key), items.get(key).get(0).getId(), name);
							}
                        }
                    }

                // Both targets read "selected_item"; "selected_photo_album_title" carries the tile
                // text whatever the content type.
                private void startNextActivity(Intent intent, String id, String name) {
                    intent.putExtra("selected_item", id);
                    intent.putExtra("selected_photo_album_title", name);
                    startActivity(intent);
                }
            }));
	}

	/**
	 * Called on every resume, so each return to this screen is tracked again.
	 */
	protected abstract void updateTracker(Tracker tracker);

	public ContentListItemAdapter getAdapter() {
		return adapter;
	}

	public Observable<Product> getProductObservable() {
		return productObservable;
	}

	public Observable<List<Station>> getStationsObservable() {
		return stationsObservable;
	}


}
