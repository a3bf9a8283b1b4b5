/*
 * Turns programme Showtimes, stored as an ISO weekday with UTC start and end times, into date-time
 * ranges in the device's default time zone, tests whether a show is on now, and renders a schedule
 * as text. The static helpers anchor each showtime to the current week. asTextList groups
 * showtimes by local time interval, orders the groups by earliest day, folds consecutive days into
 * ranges and formats each one. Day names come from a string-array resource read in the
 * constructor, so only the instance methods need a Context.
 */
package sg.vallavio.laylio.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import sg.vallavio.Tuple2;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.laylio.R;

public class ShowtimeUtils {

    private static final String RANGE_SEPARATOR = " - ";

    /**
     * Localised day names indexed by ISO weekday minus one, so the resource must list seven days
     * starting with Monday.
     */
    private final String[] daysOfTheWeek;

    public ShowtimeUtils(Context context) {
        daysOfTheWeek = context.getResources().getStringArray(R.array.days_of_the_week);
    }

    /**
     * Both bounds are exclusive: a show starting exactly at now is not yet active, and one ending
     * exactly at now is no longer active.
     */
    public static boolean isActiveShowtime(DateTime now, Showtime showtime) {
        Tuple2<DateTime, DateTime> range = convertShowtimeToDateTimeWithTimeZone(showtime);
        // A show crossing midnight from the end of last week is still on early this week.
        return (range.getA().isBefore(now) && range.getB().isAfter(now))
                || (range.getA().minusWeeks(1).isBefore(now) && range.getB().minusWeeks(1).isAfter(now));
    }

    /**
     * Takes the current time in UTC, moves it to the given ISO weekday of this week (Monday to
     * Sunday), and sets the stored UTC time of day. Only after that does it convert to the default
     * zone, which can shift the local date.
     */
    public static Tuple2<DateTime, DateTime> convertShowtimeToDateTimeWithTimeZone(Showtime showtime) {
        int start = showtime.getWeekdayIso();
        // An end before the start means the show runs past midnight, so the end moves to the next
        // day: weekday 3 from 22:00 to 02:00 UTC gives Wednesday 22:00 to Thursday 02:00 UTC.
        // Equal times give an empty range.
        int dayIndexOffset = showtime.getEndTimeUtc().compareTo(showtime.getStartTimeUtc()) >= 0 ? 0 : 1;
        DateTime sDT = ((new DateTime(DateTimeZone.UTC)).withDayOfWeek(start))
                .withMillisOfDay(showtime.getStartTimeUtc().getMillisOfDay())
                .toDateTime(DateTimeZone.getDefault());
        DateTime eDT = ((new DateTime(DateTimeZone.UTC)).withDayOfWeek(start)).plusDays(dayIndexOffset)
                .withMillisOfDay(showtime.getEndTimeUtc().getMillisOfDay())
                .toDateTime(DateTimeZone.getDefault());
        return new Tuple2<DateTime, DateTime>(sDT, eDT);
    }

    public static Tuple2<LocalTime, LocalTime> convertShowtimeToLocalTimeWithTimeZone(Showtime showtime) {
        // Dropping the dates means a show crossing local midnight yields an end time earlier than
        // its start.
        return new Tuple2<LocalTime, LocalTime>(
                convertShowtimeToDateTimeWithTimeZone(showtime).getA().toLocalTime(),
                convertShowtimeToDateTimeWithTimeZone(showtime).getB().toLocalTime()
        );
    }

    public static String convertIntervalToString(Tuple2<LocalTime, LocalTime> interval) {
        // H prints the hour without a leading zero, so 09:05 to 22:00 renders as "9:05 - 22:00".
        String pattern = "H:mm";
        return interval.getA().toString(pattern) +
                RANGE_SEPARATOR +
                interval.getB().toString(pattern);
    }

    /**
     * Each result pair is (day text, time text). A show at 6:00 to 10:00 on local days 1 to 5 and
     * 7 gives two pairs for that interval, one for days 1 to 5 and one for day 7. An empty input
     * gives an empty list.
     */
    public List<Tuple2<String, String>> asTextList(List<Showtime> showtimes) {
        Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupedValues = groupShowtimesByTimeInterval(showtimes);
        List<Tuple2<LocalTime, LocalTime>> keysSortedByDay = getKeysSortedByDay(groupedValues);
        Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedSchedule = simplifySchedule(
                groupedValues,
                keysSortedByDay);
        return convertToTextList(simplifiedSchedule);
    }

    private Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupShowtimesByTimeInterval(List<Showtime> showtimes) {
        Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupedValues =
                new HashMap<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>>();
        for (Showtime showtime : showtimes) {
            Tuple2<LocalTime, LocalTime> showInterval = new Tuple2<LocalTime, LocalTime>(
                    convertShowtimeToLocalTimeWithTimeZone(showtime).getA(),
                    convertShowtimeToLocalTimeWithTimeZone(showtime).getB());
            // Showtimes with the same key share one TreeSet, which keeps days ascending and drops
            // duplicates.
            if (!groupedValues.containsKey(showInterval)) {
                groupedValues.put(showInterval, new TreeSet<Integer>());
            }
            // The day stored is the weekday of the local start, not the stored UTC weekday, so a
            // show that the zone shift moves past midnight is listed under its local day.
            groupedValues.get(showInterval).add(convertShowtimeToDateTimeWithTimeZone(showtime).getA().getDayOfWeek());
        }
        return groupedValues;
    }

    private List<Tuple2<String, String>> convertToTextList(
            Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> schedule
    ) {
        List<Tuple2<String, String>> textList = new ArrayList<Tuple2<String, String>>();

        // The map comes from simplifySchedule as a LinkedHashMap, so intervals come out ordered by
        // their earliest day.
        for (Tuple2<LocalTime, LocalTime> interval : schedule.keySet()) {
            for (Tuple2<Integer, Integer> dayRange : schedule.get(interval)) {
                textList.add(new Tuple2<String, String>(
                        convertRangeToString(dayRange),
                        convertIntervalToString(interval)
                ));
            }
        }

        return textList;
    }

    private String convertRangeToString(Tuple2<Integer, Integer> range) {
        String aVal = getDayString(range.getA());
        String bVal = getDayString(range.getB());
        // A single-day range prints one name. Otherwise (1, 5) prints the first and fifth names
        // joined by the separator.
        if(!aVal.equals(bVal)) {
            aVal += RANGE_SEPARATOR + bVal;
        }
        return aVal;
    }

    private String getDayString(Integer isoValue) {
        return daysOfTheWeek[isoValue - 1];
    }

    private Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifySchedule(
            Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupedValues,
            List<Tuple2<LocalTime, LocalTime>> sortedKeys) {
        // The LinkedHashMap keeps the order of sortedKeys, which sets the output order in
        // convertToTextList.
        Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedMap =
                new LinkedHashMap<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>>();

        for (Tuple2<LocalTime, LocalTime> interval : sortedKeys) {
            simplifiedMap.put(interval, extractRanges(groupedValues.get(interval)));
        }

        return simplifiedMap;
    }

    /**
     * Folds an ascending set into runs of consecutive values: {1, 2, 3, 5, 7} gives (1, 3), (5,
     * 5), (7, 7). Runs do not wrap from 7 to 1, so {1, 6, 7} gives (1, 1), (6, 7).
     */
    private List<Tuple2<Integer, Integer>> extractRanges(SortedSet<Integer> integers) {
        List<Tuple2<Integer, Integer>> rangeList  = new ArrayList<Tuple2<Integer, Integer>>();

        if (integers.size() == 0) {
            return rangeList;
        }

        Iterator<Integer> iterator = integers.iterator();
        Integer head = iterator.next();
        Tuple2<Integer, Integer> rangeAccumulator = new Tuple2<Integer, Integer>(head, head);
        while (iterator.hasNext()) {
            Integer currentElement = iterator.next();
            // The run is extended only when the value is exactly one past its end. The sum is
            // boxed, so Integer.equals compares values.
            if (currentElement.equals(rangeAccumulator.getB().intValue() + 1)) {
                rangeAccumulator = new Tuple2<Integer, Integer>(rangeAccumulator.getA(), currentElement);
            } else {
                rangeList.add(rangeAccumulator);
                rangeAccumulator = new Tuple2<Integer, Integer>(currentElement, currentElement);
            }
        }

        // The last open run is never added inside the loop, so it is added here.
        rangeList.add(rangeAccumulator);

        return rangeList;
    }

    private List<Tuple2<LocalTime, LocalTime>> getKeysSortedByDay(
            final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> map) {
        List<Tuple2<LocalTime, LocalTime>> list = new ArrayList<Tuple2<LocalTime, LocalTime>>(map.keySet());

        Collections.sort(list, new Comparator<Tuple2<LocalTime, LocalTime>>() {
            @Override
            public int compare(Tuple2<LocalTime, LocalTime> lhs, Tuple2<LocalTime, LocalTime> rhs) {
                // Every set holds at least one day, since each is created just before a day is
                // added, so first() always finds one. Intervals with the same earliest day keep
                // their HashMap order, because Collections.sort is stable.
                return map.get(lhs).first().compareTo(map.get(rhs).first());
            }
        });

        return list;
    }
}
