/*
 * Shows one DJ's image, name, description and biography, chosen by the intent extras
 * "selected_item" (the DJ id) and "selected_item_parent_id" (its parent). onCreate reads the
 * extras, sets the layout and finds the views, then builds the streams; onResume subscribes and
 * fills the views on every DJ emitted. The background and title are set from the product and
 * stations streams.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class DJsDetailActivity extends TopPanelAndSideMenuFragmentActivity {
	private ImageView backgroundImg;
	private TextView titleText;
	private ImageView profileImg;
	private TextView nameText;
	private TextView descriptionText;
	private TextView biographyText;
	private Tracker tracker;
	private Observable<DJ> djObservable;
	private String selectedDj;
	private String stationId;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The parent id doubles as the station id sent with tracking.
		stationId = getIntent().getStringExtra("selected_item_parent_id");
		selectedDj = getIntent().getStringExtra("selected_item");
		tracker = new Tracker(this);
		setContentView(R.layout.djs_detail_layout);

		// initViews must run before initObservables, since backgroundImg and titleText are passed
		// to setBackgroundImageAndColor there and would still be null otherwise.
		initViews();
		initObservables();

		initTopPanelAndSideMenu();



	}

	private void initObservables() {
		String authority = getResources().getString(R.string.contentprovider_authority);
		String productId = getResources().getString(R.string.product_id);
		Observable<Product> productObservable = (new ProductObservable(authority)).selectByParentId(productId,this,getSupportLoaderManager());
		Observable<List<Station>> stationsObservable = (new StationsObservable(authority)).selectByParentId(productId,this,getSupportLoaderManager());
		setBackgroundImageAndColor(productObservable,stationsObservable,backgroundImg,titleText);
		String djParentId = getIntent().getStringExtra("selected_item_parent_id");

		// The DJ is looked up by both its parent id and its own id.
		djObservable = (new DJsObservable(authority)).selectById(djParentId,selectedDj,this, getSupportLoaderManager());
	}

	private void initViews() {
		backgroundImg = (ImageView) findViewById(R.id.dj_detail_background_img);
		titleText = (TextView) findViewById(R.id.djs_detail_title);
		profileImg = (ImageView) findViewById(R.id.dj_detail_profile_img);

		nameText = (TextView) findViewById(R.id.djs_detail_name);
		descriptionText = (TextView) findViewById(R.id.djs_detail_description);
		biographyText = (TextView) findViewById(R.id.djs_detail_biography);
	}


	@Override
	public void onResume() {
		super.onResume();
		addSubscription(djObservable.subscribe( new CrashlyticsLoggingSubscriber<DJ>() {
			@Override
			public void onNext(DJ dj) {
				// No placeholder is set, so the profile image stays empty until loading succeeds.
				Picasso.with(DJsDetailActivity.this).load(dj.getImageString()).into(profileImg);
				// Tracking runs on every emission, so a stream that emits again records the view
				// again.
				tracker.trackDJsDetailView(stationId, dj.getName());
				nameText.setText(dj.getName());
				descriptionText.setText(dj.getDescription());
				biographyText.setText(dj.getBiography());
			}
		}));

	}

}
