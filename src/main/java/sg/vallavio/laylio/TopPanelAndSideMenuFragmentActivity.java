/*
 * Hosts a top panel fragment and a side menu fragment inside a drawer layout, and passes events
 * between them through two publish subjects. Fragments reach these subjects through the
 * HasViewPublishSubject and HasPublishSubject interfaces. Menu clicks pushed into the first
 * subject open the left drawer, and enabled-content maps pushed into the second lock or unlock it.
 * Subclasses must call initTopPanelAndSideMenu after their layout is set, because onResume and
 * onPause use the drawer it looks up. They may call setBackgroundImageAndColor before onResume so
 * that the combined product and station stream tints a background image and a title bar.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public class TopPanelAndSideMenuFragmentActivity extends FragmentActivityWithSubscriptions implements HasViewPublishSubject, HasPublishSubject<Map<String, Set<String>>> {
    /**
     * Fed by TopPanelFragment's menu button clicks; each emission opens the left drawer.
     */
    private PublishSubject<View> menuClicksSubject = PublishSubject.create();
    /**
     * Maps a product id to its enabled content; an empty map keeps the drawer locked closed. As a
     * PublishSubject it does not replay, so maps emitted while paused are not seen.
     */
    private PublishSubject<Map<String,Set<String>>> enabledContentSubject = PublishSubject.create();
    private DrawerLayout navDrawer;
    /**
     * Stays null until setBackgroundImageAndColor runs, and onResume subscribes only when it is
     * set.
     */
    protected Observable<Tuple2<Product,Station>> productWithStationsObs;
    private ImageView bgImage;
    private TextView textView;

    protected void initTopPanelAndSideMenu(){
        initTopPanelAndSideMenu(true);
    }

    /**
     * The flag reaches TopPanelFragment under the "enable_stations" argument key, which the
     * fragment reads in onCreateView. Both commits are asynchronous, so the fragments are not yet
     * attached when this returns.
     */
    protected void initTopPanelAndSideMenu(boolean enableStationSelector) {
        // Requires the content view to be set already; navDrawer is dereferenced unguarded in
        // onResume and onPause.
        navDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        TopPanelFragment topPanelFragment = new TopPanelFragment();
        Bundle args = new Bundle();
        args.putBoolean("enable_stations", enableStationSelector);
        topPanelFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.top_panel_holder, topPanelFragment, topPanelFragment.getClass().getName()).commit();

        SideMenuFragment sideMenuFragment = new SideMenuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.side_menu_holder, sideMenuFragment, sideMenuFragment.getClass().getName()).commit();

    }

    protected void setStationsSelector(boolean isEnabled){
        // Returns null until the pending add transaction has run, in which case the request is
        // dropped.
        TopPanelFragment frag = (TopPanelFragment)getSupportFragmentManager().findFragmentById(R.id.top_panel_holder);
        if(frag != null)
            frag.setStationsSelectorEnabled(isEnabled);
    }

    protected void setBackgroundImageAndColor(Observable<Product> productObs, Observable<List<Station>> stationObs, ImageView bgImage){
        setBackgroundImageAndColor(productObs, stationObs, bgImage, null);
    }

    /**
     * textView may be null; then only the background image is updated.
     */
    protected void setBackgroundImageAndColor(Observable<Product> productObs, Observable<List<Station>> stationObs, ImageView bgImage, TextView textView){
        this.bgImage = bgImage;
        this.textView = textView;
        // Recomputed whenever either source emits, using the latest of both. For example, a
        // product matching R.string.product_id with stations [A, B] and selected id "B" yields
        // (product, B). An unknown selected id yields (product, null), so the product colour is
        // used. Any other product yields null, which the filter drops.
        productWithStationsObs = Observable.combineLatest(productObs, stationObs, new Func2<Product, List<Station>, Tuple2<Product,Station>>() {
            // Created once, but the selected station id is re-read on every combination, so a new
            // selection is picked up on the next emission.
            PlayerIntentHelper helper = new PlayerIntentHelper(TopPanelAndSideMenuFragmentActivity.this);
            @Override
            public Tuple2<Product, Station> call(Product product, List<Station> stations) {
                final String productId = getResources().getString(R.string.product_id);
                final String selectedStationId = helper.getSelectedStationId();
                if(product.getId().equals(productId)){
                    for(Station station : stations){
                        if(station.getId().equals(selectedStationId)){
                            return new Tuple2<Product, Station>(product, station);
                        }
                    }
                    return new Tuple2<Product, Station>(product,null);
                }
                return null;
            }
        })
        .filter(new NonNullFilter());
    }

    @Override
    public void onResume(){
        super.onResume();
        addSubscription(menuClicksSubject.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                navDrawer.openDrawer(Gravity.LEFT);
            }
        }));

        addSubscription(enabledContentSubject.subscribe(new CrashlyticsLoggingSubscriber<Map<String, Set<String>>>() {
            @Override
            public void onNext(Map<String, Set<String>> enabledContent) {
                // An empty map closes the drawer and locks it so a swipe cannot reopen it; any
                // entry unlocks it.
                if(enabledContent.isEmpty()){
                    navDrawer.closeDrawer(Gravity.LEFT);
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else{
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }));

        if(productWithStationsObs != null){
            // A fresh subscriber on each resume re-reads the display size.
            addSubscription(productWithStationsObs.subscribe(new ImagesAndColorSubscriber()));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Ensures the activity always comes back with the drawer closed.
        navDrawer.closeDrawer(Gravity.LEFT);
    }

    @Override
    public PublishSubject<View> getViewPublishSubject() {
        return menuClicksSubject;
    }

    @Override
    public PublishSubject<Map<String, Set<String>>> getPublishSubject() {
        return enabledContentSubject;
    }

    /**
     * Returns the same subject as getPublishSubject, typed as a plain Observable.
     */
    public Observable<Map<String,Set<String>>> getEnabledContentObservable(){
        return enabledContentSubject;
    }

    private class ImagesAndColorSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<Product,Station>>{

        private final int width;
        private final int height;

        /**
         * Screen size is captured once here and used for every image lookup.
         */
        public ImagesAndColorSubscriber(){
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        @Override
        public void onNext(Tuple2<Product,Station> pair) {
            final Colour c = getPrimaryColor(pair.getA(), pair.getB());
            Product product = pair.getA();
            // A null result from ImageFinder, or no bgImage, leaves the background unchanged.
            Image background = new ImageFinder(product.getBackgroundImages()).findImage(width, height);
            if(background != null && bgImage != null)
                Picasso.with(TopPanelAndSideMenuFragmentActivity.this).load(background.getUrl().toString()).into(bgImage);
            if(textView != null){
                // Alpha comes from R.integer.titlebar_opacity and RGB from the chosen primary
                // colour.
                textView.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity), c.getR(), c.getG(), c.getB()));
            }
        }
    }

    /**
     * A station's colour wins; station is null when the selected id was not in the list.
     */
    protected Colour getPrimaryColor(Product product, Station station) {
        Colour colour;
        if(station != null)
            colour = station.getColours().getPrimary();
        else
            colour = product.getColours().getPrimary();
        return colour;
    }

}
