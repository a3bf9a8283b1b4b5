/*
 * Base screen that shows one item's content split into tabs by category, with a tab strip over a
 * view pager. onCreate sets up the background and title from product and station data, reads the
 * selected item id and builds a page adapter whose pages are TabFragment instances. onResume
 * subscribes to the product colour and to the subclass's content map, and regroups the selected
 * item's content into tabs on each new map. Subclasses supply the content stream, grouping, title,
 * detail intent and item conversion, and each TabFragment asks its hosting activity for them.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

public abstract class CategorizedContentLandingActivity<T extends Identifiable> extends TopPanelAndSideMenuFragmentActivity{
    /**
     * Alpha for the selected-tab underline: 204 out of 255, about 80% opaque.
     */
    private static final int TAB_UNDERLINE_ALPHA = 204;
    private ContentCategoryPageAdapter categoryPageAdapter;
    private ViewPager categoryPager;
    private TabLayout tabLayout;
    private String itemId;
    private TextView title;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.content_tab_layout);
        final String authority = getResources().getString(R.string.contentprovider_authority);
        initBackgroundAndTitle( authority);

        // This id selects which entry of the content map the tabs show, and it is also passed to
        // the page adapter.
        itemId = getIntent().getStringExtra(Constants.SELECTED_ITEM_KEY);

        categoryPageAdapter = new ContentCategoryPageAdapter(getSupportFragmentManager(),
                itemId, centerContentInside(), new ContentTabFragmentFactory<T>() {
            @Override
            public ContentTabFragment<T> createFragment() {
                return new TabFragment<T>();
            }
        });
        categoryPager = (ViewPager) findViewById(R.id.content_pager);
        categoryPager.setAdapter(categoryPageAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void initBackgroundAndTitle(final String authority) {
        final ImageView backgroundImage = (ImageView)findViewById(R.id.contentlist_background_img);
        title = (TextView)findViewById(R.id.contentlist_title);

        title.setText(getContentTitle());

        final String productId = getString(R.string.product_id);
        // The product and its stations are both looked up through the content provider authority,
        // using the product id string resource as parent id. The two streams are then handed to
        // setBackgroundImageAndColor along with the title view.
        final Observable<Product> rawProductObs =  new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());

        final Observable<List<Station>> rawStationObs =  new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());


        setBackgroundImageAndColor(rawProductObs, rawStationObs, backgroundImage, title);
        initTopPanelAndSideMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each product and station pair recolours the selected-tab underline with the primary
        // colour at TAB_UNDERLINE_ALPHA. For example, primary colour (200, 30, 40) gives argb(204,
        // 200, 30, 40).
        addSubscription(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>(){

            @Override
            public void onNext(final Tuple2<Product, Station> pair) {
                final Colour c = CategorizedContentLandingActivity.this.getPrimaryColor(pair.getA(), pair.getB());
                tabLayout.setSelectedTabIndicatorColor(
                        Color.argb(TAB_UNDERLINE_ALPHA, c.getR(), c.getG(), c.getB()));
            }
        }));

        addSubscription(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>(){
            @Override
            public void onNext(final Map<String, List<T>> contentMap) {
                // A map without the selected id is ignored, and the current tabs stay as they
                // were.
                if (contentMap.containsKey(itemId)) {
                    final List<TabContent> tabContent = groupContentByCategory(contentMap.get(itemId));
                    categoryPageAdapter.updateItems(tabContent);
                    // This runs after the adapter is updated, so the tabs are rebuilt from the new
                    // list of pages.
                    tabLayout.setupWithViewPager(categoryPager);
                    // With fewer than two categories the tab strip is hidden, since a single tab
                    // offers no choice. With two or more it is shown.
                    if(tabContent.size() < 2){
                        tabLayout.setVisibility(View.GONE);
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    public abstract boolean centerContentInside();

    protected abstract Observable<Map<String, List<T>>> getContentObservable();

    protected abstract List<TabContent> groupContentByCategory(final List<T> contentList);

    protected abstract String[] getCategoriesForItem(final T contentItem);

    protected abstract String getContentTitle();

    protected abstract Intent getDetailIntent();


    protected abstract ContentListItem toContentListItem(final T contentItem);

    /**
     * These getters supply default resource ids that TabFragment forwards to its pages. Subclasses
     * may override them to use other layouts.
     */
    public int getContentColumnsId() {
        return R.integer.content_feed_columns;
    }

    public int getLayoutResId() {
        return R.layout.content_list_item_view;
    }

    public int getBackgroundImageViewResId() {
        return R.id.content_list_view_item_background;
    }

    public int getTextViewResId() {
        return R.id.content_list_view_item_text;
    }

    /**
     * The tab page: a public static class, as the fragment manager requires, that asks its
     * activity for its content, item conversion, detail intent and resource ids.
     */
    public static class TabFragment<T extends Identifiable> extends ContentTabFragment<T> {
        /**
         * Casts the attached activity, which must be a CategorizedContentLandingActivity of the
         * same T. getActivity returns null when the fragment is not attached, and then each
         * forwarding call below throws NullPointerException.
         */
        @SuppressWarnings("unchecked")
        private CategorizedContentLandingActivity<T> host() {
            return (CategorizedContentLandingActivity<T>) getActivity();
        }

        @Override
        protected Observable<Map<String, List<T>>> getContentObservable() {
            return host().getContentObservable();
        }

        @Override
        protected ContentListItem convertToContentListItem(final T contentItem) {
            return host().toContentListItem(contentItem);
        }

        @Override
        protected Intent getDetailIntent() {
            return host().getDetailIntent();
        }

        @Override
        public int getContentColumnsCountId() {
            return host().getContentColumnsId();
        }

        @Override
        protected int getLayoutId() {
            return host().getLayoutResId();
        }

        @Override
        protected int getBackgroundImageViewId() {
            return host().getBackgroundImageViewResId();
        }

        @Override
        protected int getTextViewId() {
            return host().getTextViewResId();
        }
    }
}
