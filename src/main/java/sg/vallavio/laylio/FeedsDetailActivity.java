/*
 * Shows the items of one selected feed as expandable cards over a background set from product and
 * station data. onCreate builds the adapter with an empty list, wires up the RecyclerView, then
 * prepares observables that find the feed whose id came in the intent. onResume subscribes to
 * them: station data sets the ripple color, and each emitted feed is converted to FeedListItem
 * values and pushed into the adapter. Taps on cards with a usable link open a web view. HTML
 * descriptions are reduced to plain text, and an item without its own image takes the first image
 * from its description.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.news.FeedItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class FeedsDetailActivity extends TopPanelAndSideMenuFragmentActivity {

    private ImageView backgroundImage;
    private TextView feedTitle;
    private RecyclerView feedItemList;
    private FeedItemsCardViewAdapter adapter;
    private Observable<Feed> feedObservable;
    private Observable<List<Station>> rawStationObs;
    private String itemId;
    private TextView categoryTitle;
    private View categoryLayout;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.feed_details_layout);
        // This may be null when the extra is absent, and then it matches no feed, so no items are
        // shown.
        itemId = getIntent().getStringExtra("selected_item");
        // The adapter starts empty and owns this list; setItems refills it when a feed arrives.
        adapter = new FeedItemsCardViewAdapter(
                this,
                new ArrayList<FeedListItem>(),
                R.layout.feed_items_cardview,
                R.id.img_feed_item_image,
                R.id.lbl_feed_item_title,
                R.id.lbl_feed_item_description,
                R.id.expand_content_btn,
                R.id.collapse_content_btn
        );


        // The views must be found before the list is configured and before initObservables, which
        // passes backgroundImage and feedTitle on.
        initViews();
        feedItemList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        feedItemList.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.feed_items_columns)));
        feedItemList.setHasFixedSize(true);
        feedItemList.setAdapter(adapter);

        initObservables();
        initTopPanelAndSideMenu();
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.feed_details_background_img);
        feedTitle = (TextView) findViewById(R.id.feed_title);
        feedItemList = (RecyclerView) findViewById(R.id.feeditem_list);
        categoryTitle = (TextView) findViewById(R.id.category_lbl);
        categoryLayout = findViewById(R.id.category_indicator);
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        Observable<Product> rawProductObs = new ProductObservable(authority)
                .selectByParentId(productId, this, getSupportLoaderManager());
        rawStationObs = new StationsObservable(authority)
                .selectByParentId(productId, this, getSupportLoaderManager());

        setBackgroundImageAndColor(rawProductObs, rawStationObs, backgroundImage, feedTitle);

        // Every owner's feeds are scanned for the selected id. When it is absent, null is mapped
        // and then filtered out, so subscribers only ever see the matching feed. A null itemId
        // never matches.
        feedObservable = new FeedsObservable(authority).create(this, getSupportLoaderManager())
                .map(new Func1<Map<String, List<Feed>>, Feed>() {
                    @Override
                    public Feed call(Map<String, List<Feed>> owners) {
                        for (List<Feed> feeds : owners.values()) {
                            for (Feed feed : feeds) {
                                if (feed.getId().equals(itemId)) {
                                    return feed;
                                }
                            }
                        }
                        return null;
                    }
                })
                .filter(new NonNullFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        final String stationId = new PlayerIntentHelper(this).getSelectedStationId();
        final String category = getIntent().getStringExtra("selected_photo_album_title");

        // The category bar is hidden when the extra is missing, and the tracker still receives the
        // possibly null category.
        if (category != null) {
            categoryTitle.setText(category);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }

        // Stations are matched against the selected station id to set the adapter's ripple color,
        // which only affects cards created after it arrives.
        addSubscription(rawStationObs.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));

        addSubscription(feedObservable
                .subscribe(new CrashlyticsLoggingSubscriber<Feed>() {
                    @Override
                    public void onNext(Feed feed) {
                        tracker.trackFeedsDetailView(feed.getTitle());
                        // Each emission builds new items, so every card returns to the collapsed
                        // state.
                        adapter.setItems(feedToFeedListItems(feed));
                    }
                }));

        // Every tap is tracked, whether or not a page is opened.
        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<FeedListItem>() {
            @Override
            public void onNext(FeedListItem feedListItem) {
                tracker.trackFeedItemsDetail(category, feedListItem.getTitle());
                if(feedListItem.getLink() != null && !Uri.parse(feedListItem.getLinkString()).getPath().isEmpty()){
                    final Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                    webIntent.putExtra("selected_item", feedListItem.getLink().toString());
                    startActivity(webIntent);
                }
            }
        }));
    }

    public List<FeedListItem> feedToFeedListItems(Feed feed) {
        List<FeedListItem> items = new ArrayList<>();
        // A feed item's own image is used first; otherwise the image comes from the description
        // HTML, with relative sources resolved against the feed's link, not the item's.
        for (FeedItem f : feed.getItems()) {
            if (f.getImage() != null) {
                FeedListItem item = new FeedListItem(f.getTitle(), extractTextFromHtml(f.getDescription()), f.getImage(), f.getLink());
                items.add(item);
            } else {
                FeedListItem item = new FeedListItem(f.getTitle(), extractTextFromHtml(f.getDescription()),
                        extractImageUrlFromHtml(feed.getLink(), f.getDescription()), f.getLink());
                items.add(item);
            }
        }
        return items;
    }

    public URL extractImageUrlFromHtml(final URL link, final String maybeHtml) {
        if (maybeHtml == null) {
            return null;
        }

        // Parsed without a base URI, so src is exactly the text in the markup; only the first img
        // that has a src is used.
        final Document doc = Jsoup.parse(maybeHtml);

        final Elements images = doc.select("img[src]");
        if (images.isEmpty()) {
            return null;
        }

        final String imageSrc = images.get(0).attr("src");
        try {
            return new URL(imageSrc);
        } catch (MalformedURLException e) {
            // relative source: resolve against the feed link
            try {
                return new URL(link, imageSrc);
            } catch (MalformedURLException e1) {
                return null;
            }
        }
    }

    public String extractTextFromHtml(final String maybeHtml) {
        if (maybeHtml == null) return null;

        // The pattern matches when any "<...>" sequence appears anywhere, newlines included
        // through DOTALL. "a <b>bold</b>" is reduced by Jsoup to "a bold", while "5 < 6" has no
        // closing bracket and is returned untouched.
        final Pattern htmlPattern =
                Pattern.compile(".*<[^>]+>.*", Pattern.DOTALL);
        if (htmlPattern.matcher(maybeHtml).matches()) {
            final Document doc = Jsoup.parse(maybeHtml);
            return doc.text();
        }
        return maybeHtml;
    }

    /**
     * Card model for one feed item: its display text, optional image and link URLs, and the
     * expanded flag the adapter toggles, which starts false. As an inner class, each instance
     * keeps a reference to its activity.
     */
    public class FeedListItem {
        private String title;
        private String description;
        private URL image;
        private URL link;
        private boolean isExpanded;

        public FeedListItem(String title, String description, URL image, URL link) {
            this.title = title;
            this.description = description;
            this.image = image;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public URL getImage() {
            return image;
        }

        public URL getLink() {
            return link;
        }

        /**
         * These null-safe string forms are what Picasso loads and what Uri.parse receives.
         */
        public String getImageString(){
            return image == null ? null : image.toString();
        }

        public String getLinkString(){
            return link == null ? null : link.toString();
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setIsExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }
    }
}
