/*
 * Supplies the photo-specific parts of a content landing screen: the tracking call, intents for
 * the content and detail screens, the album stream and a transformer that builds the landing
 * tiles. The album stream emits a map of album lists keyed by owner id, the product's or a
 * station's. The transformer makes at most one tile for the product and then one for each station
 * in list order. Each tile shows the image of that owner's first album, and owners without albums
 * get no tile.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class PhotoAlbumsLandingActivity extends ContentLandingActivity<PhotoAlbum> {

    private Observable<Map<String, List<PhotoAlbum>>> photosObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentObservable returns the field, so it returns null until this has run.
        initObservables();

    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackPhotoAlbumsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, PhotoAlbumsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, PhotoAlbumsDetailActivity.class);
    }

    private void initObservables() {
        final String authority = getResources().getString(R.string.contentprovider_authority);
        // Loads every album, grouped into the map, and delivers results on the main thread.
        photosObservable = new PhotoAlbumsObservable(authority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Map<String, List<PhotoAlbum>>> getContentObservable() {
        return photosObservable;
    }

    @Override
    public boolean centerContentInside() { return false; }

    @Override
    public Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<PhotoAlbum>> photos) {
                List<ContentListItem> items = new ArrayList<ContentListItem>();
                // For example, the map {product: [a1, a2], s1: [], s2: [b1]} with stations [s1,
                // s2] gives a product tile with a1's image and an s2 tile with b1's image. s1 is
                // skipped because its list is empty.
                if(photos.containsKey(product.getId()) && !photos.get(product.getId()).isEmpty())
                    items.add(new ContentListItem(product.getId(), photos.get(product.getId()).get(0).getImage(), product.getName()));
                for(Station s : stations) {
                    if(photos.containsKey(s.getId()) && !photos.get(s.getId()).isEmpty())
                        items.add(new ContentListItem(s.getId(), photos.get(s.getId()).get(0).getImage(), s.getName()));
                }
                return items;
            }
        };
    }
}
