/*
 * Base view holder; each subclass fills its views from a RecyclerViewItem in bindData, using the
 * Context for resources.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(final RecyclerViewItem item,
                                  final Context context);
}
