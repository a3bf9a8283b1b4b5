/*
 * Lists, in a grid, the stations that have playout history, and opens LastTenSongsActivity for a
 * tapped station. onCreate builds the grid, the adapter, and observables for the product, the
 * stations and the whole history map. onResume combines stations with that map into grid items and
 * subscribes the adapter to them. It also pairs each adapter click with the latest item list to
 * launch the detail screen, passing the clicked id as "selected_item".
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.res.Resources;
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
import rx.functions.Action1;
import rx.functions.Func2;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Image;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class LastTenSongsLandingActivity extends TopPanelAndSideMenuFragmentActivity {

	private ContentListItemAdapter adapter;
	private Observable<List<Station>> stationsObservable;
	/**
	 * History lists keyed by station id, covering every station rather than one.
	 */
	private Observable<Map<String, List<PlayoutHistoryItem>>> last10SongsObservable;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new Tracker(this);
		setContentView(R.layout.content_list_layout);
		RecyclerView listItems = (RecyclerView) findViewById(R.id.contentlist_items);
		// Grid spacing is fixed at 5, and the column count comes from a resource.
		listItems.addItemDecoration(new SpacesItemDecoration(5));
		listItems.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
		listItems.setHasFixedSize(true);
		adapter = new ContentListItemAdapter(this,
				new ArrayList<ContentListItem>(), R.layout.content_landing_list_item_view,
				R.id.content_landing_list_item_text, R.id.content_landing_list_item_background, centerImageInside());
		listItems.setAdapter(adapter);

		TextView title = (TextView) findViewById(R.id.contentlist_title);
		ImageView backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);

		title.setText(R.string.last10songs_label);

		Resources resources = getResources();
		String productId = resources.getString(R.string.product_id);
		String providerAuthority = resources.getString(R.string.contentprovider_authority);
		Observable<Product> productObs = new ProductObservable(providerAuthority).selectByParentId(productId, this,
				getSupportLoaderManager());
		stationsObservable = new StationsObservable(providerAuthority).selectByParentId(productId, this,
				getSupportLoaderManager());
		// create() loads every station's history at once, unlike the per-station query on the
		// detail screen.
		last10SongsObservable = new PlayoutHistoryObservable(providerAuthority)
				.create(this, getSupportLoaderManager())
				.observeOn(AndroidSchedulers.mainThread());

		setBackgroundImageAndColor(productObs, stationsObservable, backgroundImage, title);
		initTopPanelAndSideMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.trackLast10SongsLandingView();
		String stationId = new PlayerIntentHelper(this).getSelectedStationId();
		// Receives the stations together with the selected station id from the intent.
		addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));
		Observable<List<ContentListItem>> contentItemsObs = Observable.combineLatest(stationsObservable,
				last10SongsObservable, new Func2<List<Station>, Map<String, List<PlayoutHistoryItem>>, List<ContentListItem>>() {
					@Override
					public List<ContentListItem> call(List<Station> stations,
							Map<String, List<PlayoutHistoryItem>> playoutHistoryItems) {
						List<ContentListItem> items = new ArrayList<ContentListItem>();
						for (Station s : stations) {
							// A station is listed only when the map holds a non-empty list for its
							// id. A key present with an empty list is left out. Items follow the
							// order of the station list.
							if (playoutHistoryItems.containsKey(s.getId()) && !playoutHistoryItems.get(s.getId())
									.isEmpty()) {
								// Each grid tile uses the station logo that ImageFinder picks for
								// a 400 by 200 size.
								Image stationImg = new ImageFinder(s.getLogos()).findImage(400, 200);
								items.add(new ContentListItem(s.getId(), stationImg.getUrl(), s.getName()));
							}
						}
						return items;
					}
				});

		addSubscription(contentItemsObs.subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
			@Override
			public void onNext(final List<ContentListItem> contentListItems) {
				adapter.setItems(contentListItems);
			}
		}));

		// Each click is paired with the latest item list, but only the clicked item's id is used.
		addSubscription(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), contentItemsObs).subscribe(
				new Action1<Tuple2<ContentListItem, List<ContentListItem>>>() {
					@Override
					public void call(Tuple2<ContentListItem, List<ContentListItem>> itemListTuple2) {
						Intent toStart = new Intent(LastTenSongsLandingActivity.this, LastTenSongsActivity.class);
						String id = itemListTuple2.getA().getId();
						startNextActivity(toStart, id);
					}

					private void startNextActivity(Intent intent, String id) {
						intent.putExtra("selected_item", id);
						// If LastTenSongsActivity is already in the task, the activities above it
						// are finished and that instance receives the new intent.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}));
	}

	/**
	 * Passed to the adapter, so tile images are not centred inside their views.
	 */
	private boolean centerImageInside() {
		return false;
	}
}
