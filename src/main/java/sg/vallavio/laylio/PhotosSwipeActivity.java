/*
 * Pages full-screen through one album's photos, starting at a given position, with previous and
 * next chevron buttons and a title bar tinted in a brand colour. onCreate wires views and builds
 * the streams. Each onResume subscribes to them. The first matching album fills the pager and
 * jumps to the start position, each button click moves one page, and a page change listener tracks
 * every shown photo and updates the chevron images. The title bar takes the selected station's
 * colour, or the product's when no station is selected. Chevron tinting uses the list size passed
 * in the intent, not the pager's photo count.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class PhotosSwipeActivity extends TopPanelAndSideMenuFragmentActivity {

    private ViewPager viewPager;
    private Observable<PhotoAlbum> photoAlbumObservable;
    private Observable<View> previousPhotoBtnClickObservable;
    private Observable<View> nextPhotoBtnClickObservable;
    private ImagePagerAdapter imagePagerAdapter;
    private Tracker tracker;
    private ImageButton previousPhotoBtn;
    private ImageButton nextPhotoBtn;
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.photos_swipe_layout);
        initViews();
        initTopPanelAndSideMenu();
        initObservables();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photos_view_pager);
        title = (TextView) findViewById(R.id.photoalbum_title);
        // The adapter starts empty, so getCount is 0 until setPhotos runs. The album title used
        // for tracking is fixed here from the intent.
        imagePagerAdapter = new ImagePagerAdapter(getApplicationContext(), new ArrayList<Photo>(), getIntent().getStringExtra("selected_photo_album_title"));
        viewPager.setAdapter(imagePagerAdapter);
        previousPhotoBtn = (ImageButton) findViewById(R.id.previous_photo_btn);
        nextPhotoBtn = (ImageButton) findViewById(R.id.next_photo_btn);
    }

    private void initObservables() {
        final String authority = this.getResources().getString(R.string.contentprovider_authority);
        final String albumId = getIntent().getStringExtra("selected_item");
        final String productId = getResources().getString(R.string.product_id);

        productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        // The map step scans every album list for the id from selected_item and returns null when
        // nothing matches. The non-null filter then drops those emissions, so subscribers see only
        // the wanted album.
        photoAlbumObservable = new PhotoAlbumsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Map<String, List<PhotoAlbum>>, PhotoAlbum>() {
                    @Override
                    public PhotoAlbum call(Map<String, List<PhotoAlbum>> stringListMap) {
                        // The first match wins. If the same id appears in two lists, the result
                        // depends on the map's iteration order.
                        for (List<PhotoAlbum> photoAlbums : stringListMap.values())
                            for (PhotoAlbum album : photoAlbums)
                                if (album.getId().equals(albumId))
                                    return album;
                        return null;
                    }
                }).filter(new NonNullFilter());

        // The click streams are built once here and subscribed afresh in each onResume.
        previousPhotoBtnClickObservable = ObservableOps.clicks(previousPhotoBtn);
        nextPhotoBtnClickObservable = ObservableOps.clicks(nextPhotoBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both extras default to 0 when absent. With a size of 0, the last-photo branch of the
        // chevron check compares against -1 and never matches.
        final int selectedPosition = getIntent().getIntExtra("selected_position", 0);
        final int contentListSize = getIntent().getIntExtra("content_list_size", 0);

        // first() takes only one album emission, so a later reload of the content does not reset
        // the pager or its position.
        addSubscription(this.photoAlbumObservable.first().subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
            @Override
            public void onNext(PhotoAlbum photoAlbum) {
                title.setText(getResources().getString(R.string.photos_label));
                imagePagerAdapter.setPhotos(photoAlbum.getPhotos());
                // Photos are set before the jump, so the start position exists in the adapter.
                viewPager.setCurrentItem(selectedPosition);
                // getPhoto indexes the list directly, so the start position must lie within the
                // album's photos.
                tracker.trackPhotoView(imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(selectedPosition).getTitle());
                setChevronButtonsImageResource(selectedPosition, contentListSize);
            }
        }));
        addSubscription(previousPhotoBtnClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                // Already on the first photo
                if (getItem(-1) < 0)
                    return;
                // getItem(-1) is the previous index; for example, a current page of 3 gives 2. The
                // check above keeps it from being -1.
                // The page change listener tracks the photo.
                viewPager.setCurrentItem(getItem(-1), true);
                // This reads the pager's current item after the move. Plain clicks and swipes both
                // end in the same chevron state.
                setChevronButtonsImageResource(viewPager.getCurrentItem(), contentListSize);
            }
        }));
        addSubscription(this.nextPhotoBtnClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                // Already on the last photo
                if (getItem(1) >= imagePagerAdapter.getCount())
                    return;
                // For example, on page 4 of a five-photo album, getItem(1) is 5, which equals the
                // count, so the click above returns before this line.
                viewPager.setCurrentItem(getItem(1), true);
                setChevronButtonsImageResource(viewPager.getCurrentItem(), contentListSize);
            }
        }));
        // An empty station id means no station is selected, and the product colour is used
        // instead.
        final String stationId = new PlayerIntentHelper(PhotosSwipeActivity.this).getSelectedStationId();
        addSubscription(
                Observable
                        .combineLatest(productObservable, stationsObservable, new Func2<Product, List<Station>, Tuple2<Product, List<Station>>>() {
                            @Override
                            public Tuple2<Product, List<Station>> call(Product product, List<Station> stations) {
                                return new Tuple2<Product, List<Station>>(product, stations);
                            }
                        })
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                            @Override
                            public void onNext(Tuple2<Product, List<Station>> productListTuple2) {
                                Product product = productListTuple2.getA();
                                List<Station> stations = productListTuple2.getB();
                                if (stationId.isEmpty()) {
                                    Colour colour = product.getColours().getPrimary();
                                    // The alpha comes from the titlebar_opacity integer resource,
                                    // and the RGB values come from the primary colour.
                                    title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                                            colour.getR(),
                                            colour.getG(),
                                            colour.getB()));
                                } else {
                                    // If no station matches, the title background is left as it
                                    // was. The loop does not stop at a match, so the last matching
                                    // station sets the colour.
                                    for (Station station : stations) {
                                        if (station.getId().equals(stationId)) {
                                            Colour colour = station.getColours().getPrimary();
                                            title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
                                                    colour.getR(),
                                                    colour.getG(),
                                                    colour.getB()));
                                        }
                                    }
                                }
                            }
                        }));

        // This is installed last in onResume, after the album subscription has been registered.
        setChevronButtonsImageResourceOnPageChanged(contentListSize);
    }

    private void setChevronButtonsImageResourceOnPageChanged(int contentListSize) {
        // The anonymous listener needs a final copy of the size.
        final int finalContentListSize = contentListSize;
        // The listener of an earlier resume is replaced, not joined.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Every selected page is tracked under the album title fixed in initViews.
                tracker.trackPhotoView(imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(position).getTitle());
                setChevronButtonsImageResource(position, finalContentListSize);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Tints the left chevron on the first page and the right chevron on the page at
     * contentListSize - 1; any other page shows both plain. For example, with a size of 5, page 0
     * tints the left chevron, page 4 tints the right one and page 2 tints neither. With a size of
     * 1, page 0 takes the first branch, so the right chevron stays plain.
     */
    private void setChevronButtonsImageResource(int viewPosition, int contentListSize) {
        if(viewPosition == 0) {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left_tint);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        } else if (viewPosition == contentListSize - 1) {
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right_tint);
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
        } else {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        }

    }

    /**
     * Returns the page at the given distance from the current one without clamping. Callers check
     * it against 0 and the count.
     */
    private int getItem(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Creates one ImageView per page on demand and loads the photo's image into it with Picasso.
     * The view itself serves as the page key, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<Photo> photos;
        private String albumTitle;

        public ImagePagerAdapter(Context context, List<Photo> photos, String albumTitle) {
            this.context = context;
            this.photos = photos;
            this.albumTitle = albumTitle;
        }

        /**
         * Swaps the list reference and notifies the pager. The synchronized methods share this
         * adapter's lock with getPhoto and getCount.
         */
        public synchronized void setPhotos(List<Photo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        public synchronized Photo getPhoto(int pos) {
            return photos.get(pos);
        }

        @Override
        public synchronized int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageview = new ImageView(context);
            // The image value is converted with String.valueOf before loading.
            Picasso.with(getApplicationContext()).load(String.valueOf(getPhoto(position).getImage())).into(imageview);
            container.addView(imageview, 0);
            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((ImageView)object);
        }
    }
}
