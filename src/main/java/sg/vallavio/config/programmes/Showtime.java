package sg.vallavio.config.programmes;

import org.joda.time.LocalTime;

/**
 * One weekly airing: an ISO weekday (1 = Monday ... 7 = Sunday) and start and end as UTC times of
 * day.
 */
public class Showtime {
    private int weekdayIso;
    private LocalTime startTimeUtc;
    private LocalTime endTimeUtc;

    public Showtime(int weekdayIso, LocalTime startTimeUtc, LocalTime endTimeUtc) {
        this.weekdayIso = weekdayIso;
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
    }

    public int getWeekdayIso() {
        return weekdayIso;
    }

    public LocalTime getStartTimeUtc() {
        return startTimeUtc;
    }

    public LocalTime getEndTimeUtc() {
        return endTimeUtc;
    }
}
