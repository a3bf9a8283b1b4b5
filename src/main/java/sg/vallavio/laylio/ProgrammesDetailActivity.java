/*
 * Shows one programme's detail screen: its image, name, description and a list of weekly
 * showtimes, over a background taken from the product and station data. The programme id and its
 * parent id come from intent extras set by the calendar fragment. onCreate reads them, binds the
 * views, builds the product, station and programme observables, and sets up the top panel and
 * background. onResume subscribes to the programme; each emission fills the views, records a
 * tracking event and replaces the schedule rows.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.laylio.utils.ImageUtils;
import sg.vallavio.laylio.utils.ShowtimeUtils;

public class ProgrammesDetailActivity extends TopPanelAndSideMenuFragmentActivity {

	private ImageView backgroundImg;
	private TextView titleText;
	private TextView programmeNameText;
	private TextView descriptionText;
	private ImageView programmeImg;
	private ListView scheduleList;
	private Tracker tracker;
	
	private Observable<List<Station>> selectedStationObs;
	private Observable<Product> selectedProductObs;
	private Observable<Programme> programmeObservable;
	
	private ScheduleListItemAdapter adapter;
	
	private String selectedProgramme;
	private String stationId;
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		tracker = new Tracker(this);
		
		// Read before initObservables, which needs selectedProgramme to select the programme.
		stationId = getIntent().getStringExtra("selected_item_parent_id");
		selectedProgramme = getIntent().getStringExtra("selected_item");
		
		setContentView(R.layout.programmes_detail_layout);
		// Views and observables must exist before setBackgroundImageAndColor, which receives both
		// the background views and the product and station observables.
		initViews();
		initObservables();
		initTopPanelAndSideMenu();
		setBackgroundImageAndColor(selectedProductObs, selectedStationObs, backgroundImg, titleText);
	}

	private void initObservables() {
		String authority = getResources().getString(R.string.contentprovider_authority);
		String productId = getResources().getString(R.string.product_id);
		selectedProductObs = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
		selectedStationObs = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());

		String parentId = getIntent().getStringExtra("selected_item_parent_id");
		
		// Selects one programme by the parent id and programme id from the intent; a missing extra
		// yields null from getStringExtra.
		programmeObservable = new ProgrammesObservable(authority).selectById(parentId, selectedProgramme, this, getSupportLoaderManager());
	}

	private void initViews() {
		backgroundImg = (ImageView)findViewById(R.id.programmes_detail_background_img);
		titleText = (TextView)findViewById(R.id.programmes_detail_title);
		programmeNameText = (TextView)findViewById(R.id.programmes_detail_name);
		descriptionText = (TextView)findViewById(R.id.programmes_detail_description);
		programmeImg = (ImageView)findViewById(R.id.programmes_detail_img);
		scheduleList = (ListView)findViewById(R.id.programmes_detail_schedule);
		// Starts empty and is filled on each programme emission, using the item layout and the ids
		// of its time and days text views.
		adapter = new ScheduleListItemAdapter(this, new ArrayList<ScheduleListItem>(),
												R.layout.programmes_detail_schedule_item, 
												R.id.programmes_detail_item_time, 
												R.id.programmes_detail_item_days);
		scheduleList.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		addSubscription(programmeObservable.subscribe(new CrashlyticsLoggingSubscriber<Programme>() {

			@Override
			public void onNext(Programme prg) {
				Picasso.with(ProgrammesDetailActivity.this)
						.load(ImageUtils.getUrlStringForContentListImage(prg.getImages()))
						.placeholder(R.drawable.generic_img_image)
						.into(programmeImg);
				descriptionText.setText(prg.getDescription());
				programmeNameText.setText(prg.getName());
				// Called on every emission, so a re-emitted programme is tracked again.
				tracker.trackProgrammesDetailView(stationId, prg.getName());

				for(Showtime showtime : prg.getShowtimes()){
					// Logs the ISO weekday number of each showtime after time-zone conversion, the
					// same value the calendar uses to place it under a header.
					Log.i("WeekDay", "" + ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime).getA().getDayOfWeek());
				}


				List<Tuple2<String,String>> scheduleList = new ShowtimeUtils(ProgrammesDetailActivity.this).asTextList(prg.getShowtimes());
				// Clearing before adding replaces the rows instead of appending, so repeated
				// emissions do not duplicate the schedule.
				adapter.clear();
				adapter.addAll(getScheduleList(scheduleList));
				adapter.notifyDataSetChanged();
			}

			private List<ScheduleListItem> getScheduleList(List<Tuple2<String, String>> scheduleList) {
				List<ScheduleListItem> items = new ArrayList<ScheduleListItem>();

				for(Tuple2<String,String> tuple : scheduleList) {
					items.add(new ScheduleListItem(tuple.getA(), tuple.getB()));
				}

				return items;
			}
		}));
	}

}
