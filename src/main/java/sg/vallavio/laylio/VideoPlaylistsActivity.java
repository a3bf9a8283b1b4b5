/*
 * Lists video playlists as category tabs on top of CategorizedContentLandingActivity. onCreate
 * builds a main-thread observable of playlists from the content provider, which the base class
 * reads through getContentObservable. Each playlist becomes a ContentListItem.
 * groupContentByCategory turns the playlists into TabContent entries holding playlist ids, and
 * selections open VideoPlaylistsDetailActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.videos.VideoPlaylist;

public class VideoPlaylistsActivity extends CategorizedContentLandingActivity<VideoPlaylist> {

    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Created after super.onCreate and delivered on the main thread.
        videoPlaylistsObservable = new VideoPlaylistsObservable(authority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
    }

    @Override
    protected ContentListItem toContentListItem(VideoPlaylist playlist) {
        return new ContentListItem(playlist.getId(), playlist.getImage(), playlist.getTitle());
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<VideoPlaylist> contentList) {

        Map<String, List<VideoPlaylist>> groupedContent = new LinkedHashMap<>();

        List<VideoPlaylist> uncategorizedContent = new ArrayList<>();

        for(VideoPlaylist content: contentList){
            for(String category : getCategoriesForItem(content)){
                addContentForCategory(groupedContent, category, content);
            }

            if(getCategoriesForItem(content).length == 0){
                uncategorizedContent.add(content);
            }
        }

        for (VideoPlaylist content: uncategorizedContent){
            addContentForCategory(groupedContent, getResources().getString(R.string.uncategorised_label), content);
        }

        List<TabContent> content = new ArrayList<>();
        for(Map.Entry<String,List<VideoPlaylist>> entry : groupedContent.entrySet()){
            // Tabs carry only playlist ids, in the order the playlists were grouped.
            ArrayList<String> ids = new ArrayList<>();
            for(VideoPlaylist playlist : entry.getValue()){
                ids.add(playlist.getId());
            }
            content.add(new TabContent(entry.getKey(), ids));
        }

        return content;
    }

    @Override
    public boolean centerContentInside() {
        return true;
    }

    /**
     * Creates the category's list on first use, then appends, so duplicates within a category are
     * kept.
     */
    private void addContentForCategory(Map<String, List<VideoPlaylist>> groupedContent, String category, VideoPlaylist item){
        if(!groupedContent.containsKey(category)){
            groupedContent.put(category, new ArrayList<VideoPlaylist>());
        }

        groupedContent.get(category).add(item);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.videos_label);
    }

    @Override
    protected String[] getCategoriesForItem(VideoPlaylist item) {
        return item.getCategories();
    }

    @Override
    protected Intent getDetailIntent() {
        return new Intent(this, VideoPlaylistsDetailActivity.class);
    }

    @Override
    public int getContentColumnsId() {
        return super.getContentColumnsId();
    }

}
