/*
 * Lists feeds grouped into category tabs on the shared categorized landing screen. onCreate builds
 * an observable of feeds keyed by owner id, delivered on the main thread, which is exposed through
 * getContentObservable. groupContentByCategory turns a flat feed list into tabs of feed ids.
 * toContentListItem maps one feed to an entry with its id, optional image URL and title, and the
 * detail intent targets FeedsDetailActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;

public class FeedsActivity extends CategorizedContentLandingActivity<Feed> {

    private Observable<Map<String, List<Feed>>> feedsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The observable is only built here; nothing subscribes to it in this class.
        feedsObservable = new FeedsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Observable<Map<String, List<Feed>>> getContentObservable() {
        return feedsObservable;
    }

    @Override
    protected ContentListItem toContentListItem(Feed f) {
        URL imageUrl = null;
        if(f.getImage() != null) {
            imageUrl = f.getImage().getUrl();
        }
        return new ContentListItem(f.getId(), imageUrl, f.getTitle());
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<Feed> contentList) {
        // LinkedHashMap keeps tabs in the order their category is first met, and a feed with
        // several categories is placed in each of them.
        Map<String, List<Feed>> groupedContent = new LinkedHashMap<>();
        List<Feed> uncategorizedContent = new ArrayList<>();

        for (Feed content : contentList) {
            for (String category : getCategoriesForItem(content)) {
                addContentForCategory(groupedContent, category, content);
            }
            // Example: feeds A [news, sport], B [] and C [sport] give tabs news: A, then sport: A,
            // C, then the uncategorised label: B.
            if (getCategoriesForItem(content).length == 0) {
                uncategorizedContent.add(content);
            }
        }


        // Uncategorised feeds are added after all real categories; if a real category has the same
        // text as the label, they join that tab instead of forming a new one.
        for (Feed content : uncategorizedContent) {
            addContentForCategory(groupedContent, getResources().getString(R.string.uncategorised_label), content);
        }

        List<TabContent> content = new ArrayList<>();
        for (Map.Entry<String, List<Feed>> entry : groupedContent.entrySet()) {
            ArrayList<String> ids = new ArrayList<>();
            for (Feed feed : entry.getValue()) {
                ids.add(feed.getId());
            }
            content.add(new TabContent(entry.getKey(), ids));
        }

        return content;
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }

    /**
     * Creates the list for a category on first use, then appends to it; the same feed added twice
     * to one category appears twice.
     */
    private void addContentForCategory(final Map<String, List<Feed>> groupedContent, final String category, final Feed item) {
        if (!groupedContent.containsKey(category)) {
            groupedContent.put(category, new ArrayList<Feed>());
        }

        groupedContent.get(category).add(item);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.feeds_label);
    }

    @Override
    protected String[] getCategoriesForItem(Feed item) {
        return item.getCategories();
    }

    @Override
    protected Intent getDetailIntent() {
        return new Intent(this, FeedsDetailActivity.class);
    }
}
