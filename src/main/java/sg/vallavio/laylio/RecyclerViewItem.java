package sg.vallavio.laylio;

/**
 * An item of the programmes calendar list.
 */
public interface RecyclerViewItem {
	/** 1 for a weekday header, 2 for a programme item. */
	int getRecyclerViewItemType();

	/** The programme id; null for weekday headers. */
	String getId();
}
