/*
 * Gives ContentLandingActivity everything it needs for the events section: an observable of event
 * lists grouped by id, the intents for the list and detail screens, the tracking call, and a
 * function that turns product, stations and grouped events into list rows. eventsObservable is
 * created in onCreate after super.onCreate and is returned unchanged by getContentObservable.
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

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class EventsLandingActivity extends ContentLandingActivity<Event> {
    private Observable<Map<String, List<Event>>> eventsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String authority = getResources().getString(R.string.contentprovider_authority);

        // observing and loading events data
        eventsObservable = new EventsObservable(authority)
                .create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(Tracker tracker) {
        tracker.trackEventsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, EventsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, EventsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>> getContentItemTransformer() {
        // Builds rows with the product first and then the stations in list order; an id gets a row
        // only if its entry in the map holds at least one event, and the row uses the image of the
        // first event in that list. For example, the map {P: [e1, e2], S2: []} with stations [S1,
        // S2] gives a single row, for P, with e1's image.
        return new Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Event>> eventsMap) {
                List<ContentListItem> eventContentList = new ArrayList<>();

                // Adds product to the top of the content list if it exists
                if (eventsMap.containsKey(product.getId()) && !eventsMap.get(product.getId()).isEmpty()) {
                    eventContentList.add(new ContentListItem(product.getId(), eventsMap.get(product.getId()).get(0).getImage(), product.getName()));
                }

                // Adds stations if they exist
                for (Station s : stations) {
                    if (eventsMap.containsKey(s.getId()) && !eventsMap.get(s.getId()).isEmpty()) {
                        eventContentList.add(new ContentListItem(s.getId(), eventsMap.get(s.getId()).get(0).getImage(), s.getName()));
                    }
                }

                return eventContentList;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Event>>> getContentObservable() {
        return eventsObservable;
    }

    /**
     * Returning false tells the landing screen not to centre its content.
     */
    @Override
    public boolean centerContentInside() {
        return false;
    }
}
