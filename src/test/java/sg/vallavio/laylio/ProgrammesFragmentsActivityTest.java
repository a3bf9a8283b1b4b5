/*
 * Tests of a station's shows screen and a show's detail, with the default time zone held at UTC so
 * the showtimes read as they are stored. The first test starts in the list view with four shows,
 * switches to the calendar of seven weekdays and expands Monday. It opens the detail of Monday's
 * last show and switches back to the list, then checks that the detail folds a daily slot into a
 * single Monday - Sunday row. The second test checks a show whose hours differ by day, which gives
 * one row per day in weekday order. waitForFragment and layout make the fragment's RecyclerView
 * bind rows before any text is read.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: a station's shows switch between list and calendar, a weekday of the calendar expands
 * with its shows in start order, and a show's detail gives its schedule as text, in day order.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammesFragmentsActivityTest {

    /**
     * The defaults found before each test are kept here, so the test's UTC setting does not leak
     * into later tests.
     */
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void pinTimeZone() {
        // the stand-in's showtimes are UTC; the screens show them in the default zone
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Both the java.util and the Joda defaults are pinned, since each keeps its own default
        // zone.
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void switchesViewsExpandsADayAndShowsTheSchedule() throws Exception {
        Host.sync();
        new PlayerIntentHelper(RuntimeEnvironment.getApplication()).setSelectedStation("gfm1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProgrammesFragmentsActivity.class);
        start.putExtra("selected_item", "gfm1");
        final ProgrammesFragmentsActivity activity = Robolectric.buildActivity(ProgrammesFragmentsActivity.class, start)
                .setup().get();

        // the configured default is the list, with the station's four shows
        final RecyclerView[] list = new RecyclerView[1];
        waitForFragment(activity, ProgrammesListViewFragment.class, list, 4);

        activity.findViewById(R.id.switcher_calendar).performClick();
        // The calendar starts with one header per weekday, seven rows in all.
        waitForFragment(activity, ProgrammesCalendarViewFragment.class, list, 7);
        final RecyclerView calendar = list[0];

        // tapping Monday's header lists Monday's shows under it, earliest first
        Host.tap(calendar, 0);
        Host.waitUntil("Monday to expand", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll lays the list out again, so rows inserted by the expansion get view
                // holders; otherwise text() would find none.
                layout(calendar);
                // Seven weekday headers plus Monday's three shows make ten rows.
                return calendar.getAdapter().getItemCount() == 10;
            }
        });
        assertEquals("Monday", text(calendar, 0, R.id.programme_weekday_lbl));
        assertEquals("Morning Show", text(calendar, 1, R.id.programme_name_lbl));
        // Hours carry no leading zero, as in "0:00 - 3:00".
        assertEquals("0:00 - 3:00", text(calendar, 1, R.id.programmes_time_lbl));
        assertEquals("Afternoon Drive", text(calendar, 2, R.id.programme_name_lbl));
        assertEquals("Late Night", text(calendar, 3, R.id.programme_name_lbl));
        assertEquals("15:00 - 18:00", text(calendar, 3, R.id.programmes_time_lbl));
        // Tuesday's header moves from position 1 to 4 once Monday's three shows sit under Monday.
        assertEquals("Tuesday", text(calendar, 4, R.id.programme_weekday_lbl));

        // a show of the calendar opens its detail
        Host.tap(calendar, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgrammesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gfm1_late", detail.getStringExtra("selected_item"));

        activity.findViewById(R.id.switcher_list).performClick();
        // Switching back finds the list fragment with its four shows again.
        waitForFragment(activity, ProgrammesListViewFragment.class, list, 4);

        // the detail's schedule reads as days and times
        ProgrammesDetailActivity detailActivity = Robolectric.buildActivity(ProgrammesDetailActivity.class, detail)
                .setup().get();
        ListView schedule = waitForSchedule(detailActivity);
        assertEquals("Late Night", ((TextView) detailActivity.findViewById(R.id.programmes_detail_name)).getText().toString());
        assertEquals(1, schedule.getAdapter().getCount());
        // A slot at the same hours on every day folds into a single row that names the first and
        // last day.
        assertScheduleRow(schedule, 0, "Monday - Sunday", "15:00 - 18:00");
    }

    @Test
    public void scheduleOnDifferentHoursReadsInDayOrder() throws Exception {
        Host.sync();
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ProgrammesDetailActivity.class)
                .putExtra("selected_item_parent_id", "gfm2").putExtra("selected_item", "gfm2_late");
        ListView schedule = waitForSchedule(Robolectric.buildActivity(ProgrammesDetailActivity.class, detail).setup().get());
        // Different hours on different days give one row per day, three here, in Monday-first
        // order.
        assertEquals(3, schedule.getAdapter().getCount());
        assertScheduleRow(schedule, 0, "Monday", "6:00 - 7:00");
        assertScheduleRow(schedule, 1, "Wednesday", "18:00 - 19:00");
        assertScheduleRow(schedule, 2, "Saturday", "10:00 - 11:00");
    }

    private static ListView waitForSchedule(ProgrammesDetailActivity activity) throws Exception {
        final ListView schedule = (ListView) activity.findViewById(R.id.programmes_detail_schedule);
        Host.waitUntil("the schedule", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schedule.getAdapter().getCount() > 0;
            }
        });
        return schedule;
    }

    private static void assertScheduleRow(ListView schedule, int position, String days, String time) {
        // A null convertView makes the adapter inflate and fill a new row, so the check does not
        // depend on what the ListView has laid out.
        View row = schedule.getAdapter().getView(position, null, schedule);
        assertEquals(days, ((TextView) row.findViewById(R.id.programmes_detail_item_days)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.programmes_detail_item_time)).getText().toString());
    }

    /**
     * Polls until the fragment in fragments_holder is of the given type and has its view, then
     * lays out that fragment's list and compares its row count. Both fragment types use the same
     * programmes_calendar_list id. The found list is left in list[0], and the last assertion
     * checks the type once more after the wait.
     */
    private static void waitForFragment(final ProgrammesFragmentsActivity activity, final Class<? extends Fragment> type,
                                        final RecyclerView[] list, final int count) throws Exception {
        Host.waitUntil(type.getSimpleName() + " with " + count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragments_holder);
                if (!type.isInstance(shown) || shown.getView() == null)
                    return false;
                list[0] = (RecyclerView) shown.getView().findViewById(R.id.programmes_calendar_list);
                layout(list[0]);
                return list[0].getAdapter().getItemCount() == count;
            }
        });
        assertTrue(type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_holder)));
    }

    private static void layout(RecyclerView list) {
        // measure(0, 0) passes an UNSPECIFIED measure spec of size 0, and layout then gives the
        // list a 1080 by 1920 area. Only rows that fit in that area get view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * A row outside the laid-out area has no view holder, so this throws a NullPointerException
     * for it.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
