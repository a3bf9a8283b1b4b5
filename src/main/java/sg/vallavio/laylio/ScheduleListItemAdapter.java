/*
 * Array adapter that shows schedule items as a time text and a days text. It caches each row's two
 * TextViews in the row's tag, so recycled rows skip the lookups.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScheduleListItemAdapter extends ArrayAdapter<ScheduleListItem> {
	private final int mainLayoutId;
	private final int timeViewId;
	private final int daysViewId;

	public ScheduleListItemAdapter(final Context context,
			final List<ScheduleListItem> items, final int layoutId,
			final int timeViewId, final int daysViewId) {
		// Resource id 0 is passed because getView inflates mainLayoutId itself and never uses
		// ArrayAdapter's default row.
		super(context, 0, items);
		this.mainLayoutId = layoutId;
		this.timeViewId = timeViewId;
		this.daysViewId = daysViewId;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View targetView;
		final ScheduleListItem item = getItem(position);
		ScheduleListItemViewHolder viewHolder;

		// A new row is inflated without attaching to parent, and its TextViews are stored in the
		// tag. Recycled rows read that tag back, so every row must come from this adapter.
		if (convertView == null) {
			targetView = LayoutInflater.from(getContext()).inflate(
					mainLayoutId, parent, false);
			viewHolder = new ScheduleListItemViewHolder(
					(TextView) targetView.findViewById(timeViewId),
					(TextView) targetView.findViewById(daysViewId));
			targetView.setTag(viewHolder);
		} else {
			targetView = convertView;
			viewHolder = (ScheduleListItemViewHolder) convertView.getTag();
		}

		// Both texts are set on every call, because a recycled row still shows the previous item's
		// values.
		viewHolder.getDays().setText(item.getDays());
		viewHolder.getTime().setText(item.getTime());

		return targetView;
	}

	private class ScheduleListItemViewHolder {
		private TextView time;
		private TextView days;

		public ScheduleListItemViewHolder(final TextView time,
				final TextView days) {
			this.time = time;
			this.days = days;
		}

		public TextView getDays() {
			return days;
		}

		public TextView getTime() {
			return time;
		}
	}
}
