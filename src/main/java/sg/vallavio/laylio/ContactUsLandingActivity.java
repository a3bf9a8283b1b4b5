/*
 * Lists in a grid the configured product and each of its stations that has non-empty contact
 * details, and opens ContactUsDetailActivity for the tapped entry. onCreate builds the adapter,
 * the grid and both provider observables. onResume tracks the view, feeds the selected station's
 * id to the ripple subscriber, combines the latest product and station list into ContentListItems,
 * and turns item clicks into an intent carrying the item id and a contact-us title.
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

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

/**
 * Class containing associated Products/Stations for a given content provider
 */
public class ContactUsLandingActivity extends TopPanelAndSideMenuFragmentActivity{

    private ImageView backgroundImage;
    private TextView title;
    private RecyclerView contactUsList;
    /**
     * Starts empty; its items are replaced each time the combined stream emits in onResume.
     */
    private ContentListItemAdapter adapter;
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        this.setContentView(R.layout.content_list_layout);

        initViews();

        // The final argument comes from centerImageInside, which always returns false.
        adapter = new ContentListItemAdapter(
                this,
                new ArrayList<ContentListItem>(),
                R.layout.content_landing_list_item_view,
                R.id.content_landing_list_item_text,
                R.id.content_landing_list_item_background,
                this.centerImageInside());

        this.contactUsList.setAdapter(adapter);
        // Spacing and column count both come from integer resources, so the grid's shape can
        // change by resource configuration.
        this.contactUsList.addItemDecoration(new SpacesItemDecoration(this.getResources().getInteger(R.integer.grid_list_padding)));
        this.contactUsList.setLayoutManager(new GridLayoutManager(this, this.getResources().getInteger(R.integer.content_columns)));
        this.contactUsList.setHasFixedSize(true);

        title.setText(this.getIntent().getStringExtra("selected_content_type"));
        // Must run after initViews, because initObservables passes backgroundImage and title on
        // for styling.
        initObservables();
        initTopPanelAndSideMenu();
    }

    private boolean centerImageInside() {
        return false;
    }

    private void initObservables() {
        String productId = this.getResources().getString(R.string.product_id);
        String authority = this.getResources().getString(R.string.contentprovider_authority);
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, this.getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, this.getSupportLoaderManager());
        setBackgroundImageAndColor(productObservable, stationsObservable, backgroundImage, title);
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);
        title = (TextView) findViewById(R.id.contentlist_title);
        contactUsList = (RecyclerView) findViewById(R.id.contentlist_items);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.trackContactUsLandingView();
        PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(this);
        // The station id from PlayerIntentHelper is given, together with the adapter, to
        // RippleColorTargetSubscriber, which receives every station list emission.
        String stationId = playerIntentHelper.getSelectedStationId();
        addSubscription(this.stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));

        addSubscription(
                Observable.combineLatest(
                        productObservable,
                        stationsObservable,
                        new Func2<Product, List<Station>, List<ContentListItem>>() {
                            @Override
                            public List<ContentListItem> call(Product product, List<Station> stations) {
                                // The product's entry comes first, then stations in list order.
                                // Entries with a null or empty contact are skipped, so if none has
                                // contact details the grid becomes empty.
                                java.util.List<ContentListItem> items = new ArrayList<>();

                                if (product.getContact()!=null && !product.getContact().isEmpty()) {
                                    items.add(new ContentListItem(
                                                    product.getId(),
                                                    new ImageFinder(product.getLogos()).findImage(300, 100).getUrl(),
                                                    product.getName()
                                            )
                                    );
                                }

                                for (Station s:stations) {
                                    if (s.getContact()!=null && !s.getContact().isEmpty()) {
                                        items.add(new ContentListItem(
                                                        s.getId(),
                                                        new ImageFinder(s.getLogos()).findImage(300, 100).getUrl(),
                                                        s.getName()
                                                )
                                        );
                                    }
                                }

                                return items;
                            }
                        }
                ).subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
                    @Override
                    public void onNext(List<ContentListItem> items) {
                        adapter.setItems(items);
                    }
                })
        );

        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem item) {
                // The detail screen uses selected_item to choose the entry and
                // selected_content_type as its title.
                Intent i = new Intent(getApplicationContext(), ContactUsDetailActivity.class);
                i.putExtra("selected_item", item.getId());
                i.putExtra("selected_content_type", ContactUsLandingActivity.this.getResources().getString(R.string.contact_us_label));
                startActivity(i);
            }
        }));
    }

}
