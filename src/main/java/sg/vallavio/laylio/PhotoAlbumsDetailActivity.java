/*
 * Shows one photo album as a grid of thumbnails and opens the swipe viewer at the tapped photo.
 * onCreate reads the album id and title from the launching intent, sets up an empty grid adapter
 * and builds the album, product and stations observables. onResume subscribes to them, fills the
 * adapter as the album arrives and starts click handling. Each grid item's id is the photo's index
 * in the album, and the click handler parses it back into the position it hands to
 * PhotosSwipeActivity.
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
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class PhotoAlbumsDetailActivity extends TopPanelAndSideMenuFragmentActivity {

    private ImageView backgroundImage;
    private RecyclerView gridView;
    private Observable<PhotoAlbum> photoAlbumObservable;
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private Tracker tracker;
    private TextView title;
    private TextView albumIndicator;
    private View categoryLayout;

    private ContentListItemAdapter adapter;
    private String itemId;
    private String itemTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.photoalbum_details_layout);
        initViews();
        itemId = getIntent().getStringExtra("selected_item");
        itemTitle = getIntent().getStringExtra("selected_photo_album_title");
        // The adapter starts with an empty list. Its items come only from the album subscription
        // in onResume, which replaces them on each emission.
        adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                centerImagesInside());
        gridView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.photo_grid_list_padding)));
        // The number of grid columns comes from an integer resource.
        gridView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.photo_small_content_columns)));
        gridView.setHasFixedSize(true);
        gridView.setAdapter(adapter);
        // This must run before setBackgroundImageAndColor below. That call receives
        // productObservable and stationsObservable, which are null until initObservables assigns
        // them.
        initObservables();
        initTopPanelAndSideMenu();
        setBackgroundImageAndColor(productObservable, stationsObservable, backgroundImage, title);
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        // The parent id from the intent and itemId together select the album.
        String parentId = getIntent().getStringExtra("selected_item_parent_id");
        // Only the album stream is moved to the main thread here, because its onNext writes to the
        // adapter.
        photoAlbumObservable = new PhotoAlbumsObservable(authority).selectById(parentId, itemId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.photosdetail_background_img);
        gridView = (RecyclerView) findViewById(R.id.photos_gridview);
        title = (TextView) findViewById(R.id.photoalbum_title);
        albumIndicator = (TextView) findViewById(R.id.category_lbl);
        categoryLayout = findViewById(R.id.category_indicator);
    }

    @Override
    public void onResume() {
        super.onResume();
        final String stationId = new PlayerIntentHelper(this).getSelectedStationId();
        // The subscriber receives the currently selected station id and the adapter, and
        // addSubscription registers it with the other subscriptions.
        addSubscription(this.stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));
        // This reads the same extra as itemTitle. When the extra is missing, tracking is skipped
        // and the category indicator keeps the visibility set in the layout.
        String albumName = getIntent().getStringExtra("selected_photo_album_title");
        if(albumName != null) {
            tracker.trackPhotoAlbumDetailView(albumName);
            categoryLayout.setVisibility(View.VISIBLE);
            albumIndicator.setText(albumName);
        }

        addSubscription(this.photoAlbumObservable.subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
            @Override
            public void onNext(PhotoAlbum photoAlbum) {
                adapter.setItems(contentToContentListItem(photoAlbum));
            }
        }));

        addSubscription(this.adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem contentListItem) {
               Intent intent = new Intent(PhotoAlbumsDetailActivity.this, PhotosSwipeActivity.class);
               // Item ids are string indexes, so parseInt gives back the position. For example,
               // the third photo has id "2" and opens the viewer at position 2.
               intent.putExtra("selected_position", Integer.parseInt(contentListItem.getId()));
               intent.putExtra("selected_item", itemId);
               intent.putExtra("selected_photo_album_title", itemTitle);
               // The swipe screen uses this count to decide when the next chevron is tinted as the
               // last photo.
               intent.putExtra("content_list_size", adapter.getItemCount());
               startActivity(intent);
            }
        }));
    }

    /**
     * Builds one item per photo, in album order, with its index as the id, its image and a null
     * title. An album with no photos gives an empty list.
     */
    public List<ContentListItem> contentToContentListItem(PhotoAlbum photoAlbum) {
        List<ContentListItem> items = new ArrayList<ContentListItem>();
        for(int i = 0; i < photoAlbum.getPhotos().size(); i++) {
            items.add(new ContentListItem(String.valueOf(i), photoAlbum.getPhotos().get(i).getImage(), null));
        }
        return items;
    }

    /**
     * This value is passed as the last argument to the adapter constructor in onCreate.
     */
    public boolean centerImagesInside() {
        return false;
    }
}
