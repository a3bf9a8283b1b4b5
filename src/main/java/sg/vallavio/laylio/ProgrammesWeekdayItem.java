package sg.vallavio.laylio;

/**
 * A weekday header of the programmes calendar, which can be expanded to show that day's
 * programmes.
 */
public class ProgrammesWeekdayItem implements RecyclerViewItem {
	private final ProgrammesCalendarViewFragment.WeekOfDay weekOfDay;
	private boolean expanded;

	public ProgrammesWeekdayItem(ProgrammesCalendarViewFragment.WeekOfDay weekOfDay, boolean expanded) {
		this.weekOfDay = weekOfDay;
		this.expanded = expanded;
	}

	public ProgrammesCalendarViewFragment.WeekOfDay getWeekOfDay() {
		return weekOfDay;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public int getRecyclerViewItemType() {
		return 1;
	}

	@Override
	public String getId() {
		return null;
	}
}
