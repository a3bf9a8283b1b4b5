/*
 * Lists the DJs stored under one parent id as tiles, marking DJs that have neither a biography nor
 * a description as not clickable. The stream is loaded by getItemId, and the detail intent carries
 * that same id as the parent id.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.laylio.tracking.Tracker;

public class DJsActivity extends ContentActivity<DJ> {
	private Observable<List<DJ>> djsObservable;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String authority = getResources().getString(R.string.contentprovider_authority);

		// The DJ list is looked up by the parent id that getItemId returns.
		djsObservable = (new DJsObservable(authority)).selectByParentId(getItemId(),this,getSupportLoaderManager());
	}


	public Intent getDetailActivityIntent() {
		Intent intent = new Intent(this, DJsDetailActivity.class);
		// DJsDetailActivity reads this extra both as the parent for its DJ lookup and as the
		// station id it tracks.
		intent.putExtra("selected_item_parent_id",getItemId());
		return intent;
	}




	@Override
	public Observable<List<DJ>> getContentObservable() {
		return djsObservable;
	}

	@Override
	public List<ContentListItem> contentToContentListItem(List<DJ> content) {
		List<ContentListItem> items = new ArrayList<>();
		for (DJ dj: content) {
			// DJs without any detail text are shown but not clickable
			if (dj.getBiography().isEmpty() && dj.getDescription().isEmpty()){
				items.add(new ContentListItem(dj.getId(),dj.getImage(),dj.getName(),false));
			} else {
				items.add(new ContentListItem(dj.getId(),dj.getImage(),dj.getName()));
			}
		}
		return items;
	}

	@Override
	protected void updateTracker(Tracker tracker,String stationId) {
		// The station id passed in is forwarded so the view is tracked per station.
		tracker.trackDJsView(stationId);
	}


    @Override
    public String getTitleText() {
        return getResources().getString(R.string.djs_label);
    }

    @Override
    public boolean centerImagesInside() {
        return false;
    }

	@Override
	public boolean setCategoryLayout() { return true; }
}
