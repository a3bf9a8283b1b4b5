/*
 * Lists the programmes under the parent item given by getItemId, turning each into a content list
 * entry with an id, image and name. Tapping an entry opens ProgrammesDetailActivity, with the
 * parent id passed along.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.laylio.utils.ImageUtils;

public class ProgrammesActivity extends ContentActivity<Programme>
{
    private Observable<List<Programme>> programmesObservable;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        // The query is keyed by the parent item id, so only that parent's programmes are listed.
        programmesObservable = new ProgrammesObservable(authority).selectByParentId(getItemId(), this, getSupportLoaderManager());
    }

    @Override
    public Intent getDetailActivityIntent()
    {
        Intent intent = new Intent(this, ProgrammesDetailActivity.class);
        // This is the same extra key that PlaylistsDetailActivity reads for its parent id.
        intent.putExtra("selected_item_parent_id", getItemId());
        return intent;
    }

    @Override
    protected void updateTracker(Tracker tracker, String stationId)
    {
        tracker.trackProgrammesView(stationId);
    }

    @Override
    public Observable<List<Programme>> getContentObservable()
    {
        return programmesObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Programme> programmes)
    {
        // One entry per programme, in the order received. ImageUtils picks which of the
        // programme's images the list cell uses.
        List<ContentListItem> items = new ArrayList<>();
        for ( Programme programme : programmes )
        {
            items.add(new ContentListItem(
                    programme.getId(),
                    ImageUtils.getUrlForContentListImage(programme.getImages()),
                    programme.getName()));
        }
        return items;
    }

    @Override
    public String getTitleText()
    {
        return getResources().getString(R.string.shows_label);
    }

    /**
     * This and setCategoryLayout answer base-class switches, and both return false for this
     * screen.
     */
    @Override
    public boolean centerImagesInside()
    {
        return false;
    }

    @Override
    public boolean setCategoryLayout()
    {
        return false;
    }
}
