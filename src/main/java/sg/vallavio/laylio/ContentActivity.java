/*
 * Abstract base for grid screens that list content of type T for the configured product and open a
 * detail screen on tap. onCreate loads the product and stations, styles the background, builds the
 * adapter and grid, and sets the subclass title. onResume updates tracking, may show the category
 * label, and subscribes to the subclass's content stream, converting each list with
 * contentToContentListItem. Subclasses supply the title, content stream, conversion, tracking,
 * image centring, category display and detail intent. A null detail intent turns off both the
 * ripple and the navigation.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public abstract class ContentActivity<T> extends TopPanelAndSideMenuFragmentActivity {

    private ImageView backgroundImage;
    private TextView title;
    private View categoryLayout;
    private TextView stationIndicator;
    private ContentListItemAdapter adapter;
    /**
     * Kept as a field so onResume can give it to the ripple colour subscriber.
     */
    private Observable<List<Station>> rawStationObs;

    private Tracker tracker;

    /**
     * Read from the "selected_item" extra in onCreate; passed to updateTracker and exposed to
     * subclasses through getItemId.
     */
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.content_list_layout);

        initViews();

        String authority = this.getResources().getString(R.string.contentprovider_authority);
        String productId = this.getResources().getString(R.string.product_id);
        Observable<Product> rawProductObs = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        rawStationObs = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());

        setBackgroundImageAndColor(rawProductObs , rawStationObs, backgroundImage, title);

        itemId = getIntent().getStringExtra("selected_item");

        // isRippleEnabled calls getDetailActivityIntent while onCreate runs, so subclasses must be
        // able to build that intent this early.
        adapter = new ContentListItemAdapter(
                this,
                new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                this.centerImagesInside(),
                this.isRippleEnabled()
        );

        RecyclerView itemsView = (RecyclerView) findViewById(R.id.contentlist_items);
        itemsView.addItemDecoration(new SpacesItemDecoration(this.getResources().getInteger(R.integer.grid_list_padding)));
        itemsView.setLayoutManager(new GridLayoutManager(this, this.getResources().getInteger(R.integer.content_columns)));
        itemsView.setHasFixedSize(true);
        itemsView.setAdapter(adapter);

        title.setText(getTitleText());
        initTopPanelAndSideMenu();
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.contentlist_background_img);
        title = (TextView) findViewById(R.id.contentlist_title);
        categoryLayout = findViewById(R.id.category_indicator);
        stationIndicator = (TextView) findViewById(R.id.category_lbl);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(this);
        String stationId = playerIntentHelper.getSelectedStationId();

        updateTracker(tracker, itemId);

        // The category label is shown only when the intent carries an album title and
        // setCategoryLayout returns true; otherwise its visibility stays as the layout sets it.
        String title = getIntent().getStringExtra("selected_photo_album_title");
        if (title != null) {
            if (setCategoryLayout()) {
                categoryLayout.setVisibility(View.VISIBLE);
                stationIndicator.setText(title);
            }
        }

        addSubscription(rawStationObs.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));

        addSubscription(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<List<T>>() {
            @Override
            public void onNext(List<T> items) {
                adapter.setItems(contentToContentListItem(items));
            }
        }));


        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem item) {
                // A null intent means there is no detail screen, and the click is ignored. The
                // tapped item's text is passed as selected_photo_album_title, the same extra this
                // class reads in onResume.
                Intent i = getDetailActivityIntent();
                if (i != null) {
                    i.putExtra("selected_item", item.getId());
                    i.putExtra("selected_photo_album_title", item.getText());
                    startActivity(i);
                }
            }
        }));
    }

    /**
     * Ripple is enabled only when the subclass provides a detail intent, which matches the null
     * check in the click handler.
     */
    private boolean isRippleEnabled(){
        return getDetailActivityIntent() != null;
    }

    abstract public String getTitleText();

    public String getItemId() {
        return itemId;
    }

    abstract public Intent getDetailActivityIntent();

    abstract public Observable<List<T>> getContentObservable();

    abstract public List<ContentListItem> contentToContentListItem(List<T> content);

    abstract protected void updateTracker(Tracker tracker, String selectedItemId);

    abstract public boolean centerImagesInside();

    abstract public boolean setCategoryLayout();
}
