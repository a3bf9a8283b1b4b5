package sg.vallavio.laylio;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Job 10: an event's detail shows its dates and times in the device's zone, and its place on the map;
 * an event without a picture hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsDetailActivityTest {

    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        DateTimeZone.setDefault(zone);
    }

    @Test
    public void detailShowsDatesTimeAndMapMarker() throws Exception {
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Singapore"));
        Host.sync();

        // a station with a single event: its landing tile opens the event itself
        EventsLandingActivity landing = Robolectric.buildActivity(EventsLandingActivity.class).setup().get();
        Intent detail = Host.tap(landing, DJsActivityTest.waitForItems(landing, 4), 1);
        assertEquals(EventsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gfm1_event1", detail.getStringExtra("selected_item"));

        final EventsDetailActivity event = show(detail);
        // 19:00 to 22:30 UTC is 3:00 to 6:30 the next morning in Singapore
        assertEquals("Date: 06 Mar 2027", text(event, R.id.event_dates));
        assertEquals("Time: 3:00 AM – 6:30 AM", text(event, R.id.event_time));
        assertEquals("Venue: Esplanade", text(event, R.id.event_location_description));
        MapFragment map = (MapFragment) event.getFragmentManager().findFragmentById(R.id.google_map);
        assertEquals(1, map.getMap().getMarkers().size());
        LatLng marker = map.getMap().getMarkers().get(0).getPosition();
        assertEquals(1.2966, marker.latitude, 1e-9);
        assertEquals(103.852, marker.longitude, 1e-9);
        // the next sync delivers the event again: the map still has its one marker
        ((TextView) event.findViewById(R.id.event_dates)).setText("");
        Host.sync();
        Host.waitUntil("the event again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(event, R.id.event_dates).length() > 0;
            }
        });
        assertEquals(1, map.getMap().getMarkers().size());

        // an event over two days shows both dates; it has no picture, so the picture is hidden
        detail.putExtra("selected_item_parent_id", "gfm").putExtra("selected_item", "gfm_event2");
        EventsDetailActivity weekend = show(detail);
        assertEquals("Radio weekend", text(weekend, R.id.event_title));
        assertEquals("Dates: 06 Feb 2027 – 08 Feb 2027", text(weekend, R.id.event_dates));
        assertEquals("Time: 6:00 PM – 4:00 AM", text(weekend, R.id.event_time));
        assertEquals(View.INVISIBLE, weekend.findViewById(R.id.event_image).getVisibility());
    }

    private static EventsDetailActivity show(Intent detail) throws Exception {
        final EventsDetailActivity event = Robolectric.buildActivity(EventsDetailActivity.class, detail).setup().get();
        Host.waitUntil("the event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(event, R.id.event_dates).length() > 0;
            }
        });
        return event;
    }

    private static String text(EventsDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
