package sg.vallavio.laylio;

/**
 * One row of a programme's schedule: the days and the time it airs.
 */
public class ScheduleListItem {
	private final String days;
	private final String time;

	public ScheduleListItem(String days, String time) {
		this.days = days;
		this.time = time;
	}

	public String getDays() {
		return days;
	}

	public String getTime() {
		return time;
	}
}
