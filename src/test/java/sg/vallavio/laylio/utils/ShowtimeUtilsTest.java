/*
 * Checks ShowtimeUtils.isActiveShowtime against a clock frozen through Joda's DateTimeUtils, which
 * each new DateTime() then reads; tearDown puts the system clock back.
 */
package sg.vallavio.laylio.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;

import sg.vallavio.config.programmes.Showtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rule behind the player's programme label: which showtime is on air. */
public class ShowtimeUtilsTest {

    @After
    public void tearDown() {
        // The fixed clock is global to the JVM, so without this reset later tests would see the
        // frozen instant.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aSundayShowRunningPastMidnightIsStillOnEarlyMonday() {
        // Monday 00:30 UTC
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 0, 30, DateTimeZone.UTC).getMillis());
        // A day-7 show from 23:00 to 01:00 wraps past midnight, so the fixed 00:30 lies inside its
        // last hour.
        assertTrue(ShowtimeUtils.isActiveShowtime(new DateTime(), new Showtime(7, new LocalTime(23, 0), new LocalTime(1, 0))));
        // A show ending at 00:15 is over 15 minutes before the fixed 00:30, though it also wraps
        // past midnight.
        assertFalse(ShowtimeUtils.isActiveShowtime(new DateTime(), new Showtime(7, new LocalTime(22, 0), new LocalTime(0, 15))));
    }
}
