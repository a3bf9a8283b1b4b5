/*
 * Checks the feeds flow: the landing tiles, the product's feed screen with one tab per category, a
 * feed's items expanding and collapsing and opening their link, a station's single feed, and tabs
 * that follow a change in the stored feeds. The content comes from Host.sync; the last step writes
 * a shortened feed list straight through ContentProviderHelper, so the screen updates through its
 * observers rather than through another sync. page finds a pager fragment by its category
 * argument.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the owner's feeds in category tabs, a feed's items expanding, and an item's link. */
@RunWith(RobolectricTestRunner.class)
public class FeedsActivityTest {

    @Test
    public void tabsByCategoryThenItemsExpandAndOpenTheirLink() throws Exception {
        Host.sync();
        // the landing has the product's tile and each station's, gfm3's feed having no image
        FeedsLandingActivity landing = Robolectric.buildActivity(FeedsLandingActivity.class).setup().get();
        // Only the tile count is checked here, which confirms that the synced feeds are readable
        // before the feed screen opens.
        Host.waitForItems((RecyclerView) landing.findViewById(R.id.contentlist_items), 4);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedsActivity.class);
        // The feed screen is opened directly on the product's id, without tapping a tile.
        intent.putExtra("selected_item", "gfm");
        final FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, intent).setup().get();
        final TabLayout tabs = (TabLayout) feeds.findViewById(R.id.tabs);
        // The tabs are built after the feeds load, so the test waits for all three.
        Host.waitUntil("three tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        // a feed without a category goes to the last tab
        assertEquals("News", tabs.getTabAt(0).getText());
        assertEquals("Sport", tabs.getTabAt(1).getText());
        assertEquals("Uncategorised", tabs.getTabAt(2).getText());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // page returns null until the pager has created the news fragment, so this line needs the
        // page to exist already.
        RecyclerView page = (RecyclerView) page(feeds, "gfm_news").getView().findViewById(R.id.list_items);
        Intent detail = Host.tap(feeds, Host.waitForItems(page, 1), 0);
        assertEquals(FeedsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the feed's own id, gfm_news, not the category.
        assertEquals("gfm_news", detail.getStringExtra("selected_item"));

        FeedsDetailActivity feed = Robolectric.buildActivity(FeedsDetailActivity.class, detail).setup().get();
        RecyclerView items = Host.waitForItems((RecyclerView) feed.findViewById(R.id.feeditem_list), 2);
        FeedItemsViewHolder second = (FeedItemsViewHolder) items.findViewHolderForAdapterPosition(1);
        assertEquals("New morning line-up", second.getTitleView().getText().toString());
        // Items start collapsed, with their description hidden.
        assertEquals(View.GONE, second.getDescriptionView().getVisibility());
        second.getExpandButton().performClick();
        // The holder is fetched again after the relayout rather than reusing the old reference.
        second = (FeedItemsViewHolder) Host.waitForItems(items, 2).findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, second.getDescriptionView().getVisibility());
        assertEquals(View.VISIBLE, second.getCollapseButton().getVisibility());
        // the description's HTML is shown as text
        assertEquals("Our mornings get a new line-up from next week.", second.getDescriptionView().getText().toString());
        second.getCollapseButton().performClick();
        second = (FeedItemsViewHolder) Host.waitForItems(items, 2).findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, second.getDescriptionView().getVisibility());

        ((ViewGroup) second.itemView).getChildAt(0).performClick();
        // The started intent is read from the application's queue rather than the activity's.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/gfm_news/2", web.getStringExtra("selected_item"));

        // a station's single feed, as its landing tile opens it
        detail.putExtra("selected_item", "gfm1_blog");
        // The same intent with a new selected_item opens the station's feed, as its landing tile
        // would.
        feed = Robolectric.buildActivity(FeedsDetailActivity.class, detail).setup().get();
        items = Host.waitForItems((RecyclerView) feed.findViewById(R.id.feeditem_list), 2);
        assertEquals("GFM Hits turns ten", ((FeedItemsViewHolder) items.findViewHolderForAdapterPosition(0)).getTitleView().getText().toString());

        // the product's news feed goes: the tabs follow, and no page keeps showing the news
        List<Feed> left = new FeedsJsonMarshaller().fromJson(new String(Files.readAllBytes(
                new File("stubs/data/api/products/gfm/feeds.json").toPath()), "UTF-8"));
        // The first feed read from the served product file is the news feed; removing it and
        // storing the rest under "gfm" leaves two categories.
        left.remove(0);
        new ContentProviderHelper<List<Feed>>(feeds.getContentResolver(), RadioactiveContentProvider.getFeedsUri(
                feeds.getString(R.string.contentprovider_authority)), new FeedsJsonMarshaller()).store("gfm", left);
        Host.waitUntil("the news page to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three conditions must hold together: two tabs, no news page left, and the
                // sport page still present.
                return tabs.getTabCount() == 2 && page(feeds, "gfm_news") == null && page(feeds, "gfm_sport") != null;
            }
        });
    }

    /** The page fragment showing that category, if the pager holds one. */
    private static Fragment page(FeedsActivity feeds, String category) {
        // The fragment list can hold null entries, which are skipped. A page matches only when its
        // category argument is a list holding exactly that one category.
        for (Fragment f : feeds.getSupportFragmentManager().getFragments())
            if (f != null && f.getArguments() != null && Arrays.asList(category).equals(f.getArguments().getStringArrayList("selected_category")))
                return f;
        return null;
    }
}
