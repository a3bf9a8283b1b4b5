package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 3: the stations list shows the product's stations, and a tap opens that station's player. */
@RunWith(RobolectricTestRunner.class)
public class StationsListActivityTest {

    @Test
    public void tapOpensThePlayerForThatStation() throws Exception {
        Host.sync();
        final StationsListActivity activity = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.stations_list_view);
        Host.waitUntil("three stations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });

        // the item is wrapped in a ripple layout, which hands its click listener to the item view
        ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();

        Intent next = Host.nextStartedActivity(activity);
        assertEquals(StreamPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gfm2", new PlayerIntentHelper(RuntimeEnvironment.getApplication()).getSelectedStationId());
    }
}
