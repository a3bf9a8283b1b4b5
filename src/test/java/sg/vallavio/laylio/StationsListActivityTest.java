package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;

/** Job 3: the stations list shows the product's stations, and a tap opens that station's player. */
@RunWith(RobolectricTestRunner.class)
public class StationsListActivityTest {

    @Test
    public void tapOpensThePlayerForThatStation() throws Exception {
        Host.sync();
        final StationsListActivity activity = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.stations_list_view);
        Host.waitForItems(list, 3);

        // the item is wrapped in a ripple layout, which hands its click listener to the item view
        Host.tap(list, 1);

        Intent next = Host.nextStartedActivity(activity);
        assertEquals(StreamPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gfm2", new PlayerIntentHelper(RuntimeEnvironment.getApplication()).getSelectedStationId());
    }
}
