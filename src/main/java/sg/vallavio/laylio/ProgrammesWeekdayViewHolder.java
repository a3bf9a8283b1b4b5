/*
 * Holds a weekday header row: a label plus expand and collapse buttons, and fills the label with
 * the localized day name when bound.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgrammesWeekdayViewHolder extends RecyclerViewHolder {
    private TextView weekdayLbl;
    private ImageView collapseView;
    private ImageView expandView;

    public ProgrammesWeekdayViewHolder(final View v, final TextView weekdayLbl, final ImageView expandBtn,
                                       final ImageView collapseBtn) {
        super(v);
        this.weekdayLbl = weekdayLbl;
        this.expandView = expandBtn;
        this.collapseView = collapseBtn;
    }

    public TextView getWeekdayLbl() {
        return weekdayLbl;
    }

    public ImageView getExpandBtn() {
        return expandView;
    }

    public ImageView getCollapseBtn() {
        return collapseView;
    }

    @Override
    public void bindData(final RecyclerViewItem item, final Context context) {
        // The item must be a ProgrammesWeekdayItem or the cast throws. The index is
        // getWeekdayIso() minus one, so 1 reads the first days_of_the_week entry and 7 the
        // seventh; a value outside the array's bounds throws.
        final ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) item;
        final String localizedDay = context.getResources().getStringArray(R.array.days_of_the_week)[weekdayItem.getWeekOfDay().getWeekdayIso() - 1];
        getWeekdayLbl().setText(localizedDay);
    }
}
