/*
 * Feeds entry on the shared content landing screen. onCreate prepares an observable of feeds keyed
 * by owner id, delivered on the main thread. getContentItemTransformer supplies a function that
 * turns the product, the station list and that map into one tile per owner with at least one feed.
 * The content intent opens the categorized FeedsActivity and the detail intent opens
 * FeedsDetailActivity.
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

import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedsLandingActivity extends ContentLandingActivity<Feed> {

    private Observable<Map<String, List<Feed>>> feedsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        feedsObservable = new FeedsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackFeedsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, FeedsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, FeedsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Feed>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Feed>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product,
                                              List<Station> stations,
                                              Map<String, List<Feed>> feeds) {
                List<ContentListItem> items = new ArrayList<>();

                // The product's tile comes first, then the stations in list order, and an owner
                // with no entry or an empty list gets no tile. Example: feeds {p: [f1], s2: []}
                // with product p and stations s1, s2 give only the product tile.
                if (feeds.containsKey(product.getId()) && !feeds.get(product.getId()).isEmpty()) {
                    // The tile image is the image of the first feed listed for that id, none if
                    // that feed has no image.
                    Image image = feeds.get(product.getId()).get(0).getImage();
                    items.add(new ContentListItem(product.getId(), image == null ? null : image.getUrl(), product.getName()));
                }
                for (Station s : stations) {

                    if (feeds.containsKey(s.getId()) && !feeds.get(s.getId()).isEmpty()) {
                        Image image = feeds.get(s.getId()).get(0).getImage();
                        items.add(new ContentListItem(s.getId(), image == null ? null : image.getUrl(), s.getName()));
                    }
                }
                return items;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Feed>>> getContentObservable() {
        return feedsObservable;
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }
}
