/*
 * Lists the events stored under one parent id as tiles, each clickable and labeled with its title.
 * The stream is delivered on the Android main thread, and the detail intent carries the parent id.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.laylio.tracking.Tracker;

public class EventsActivity extends ContentActivity<Event> {
	private Observable<List<Event>> eventsObservable;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String authority = getResources().getString(R.string.contentprovider_authority);
		// observeOn makes every emission arrive on the main thread, which is where views may be
		// changed.
		eventsObservable = (new EventsObservable(authority)).selectByParentId(getItemId(),this,getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	protected void updateTracker(Tracker tracker,String stationId) {
		tracker.trackEventsView(stationId);
	}


	public Intent getDetailActivityIntent() {
		Intent intent = new Intent(this, EventsDetailActivity.class);
		// The detail screen gets the parent id that this list was loaded by.
		intent.putExtra("selected_item_parent_id",getItemId());
		return intent;
	}




	@Override
	public Observable<List<Event>> getContentObservable() {
		return eventsObservable;
	}

	@Override
	public List<ContentListItem> contentToContentListItem(List<Event> content) {
		List<ContentListItem> items = new ArrayList<>();
		for (Event event: content) {
			// Unlike DJs, events are never marked unclickable.
			items.add(new ContentListItem(event.getId(),event.getImage(),event.getTitle()));
		}
		return items;
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.events_label);
	}

	@Override
	public boolean centerImagesInside() {
		return false;
	}

	@Override
	public boolean setCategoryLayout() {
		// Returns false, unlike DJsActivity, which returns true.
		return false;
	}
}
