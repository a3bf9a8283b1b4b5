/*
 * Base RecyclerView adapter backed by a list: subclasses create and bind the views, and this class
 * answers lookups and the item count. The constructor keeps the caller's list, while setItems
 * copies the given collection and notifies the view. The accessors are synchronized, so a
 * replacement is never seen half done.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ArrayListRecyclerViewAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    private ArrayList<T> items;

    public ArrayListRecyclerViewAdapter(final ArrayList<T> items) {
        this.items = items;
    }

    public synchronized void setItems(final Collection<T> items) {
        this.items = new ArrayList<T>(items);
        notifyDataSetChanged();
    }

    public synchronized T getItem(final int pos) {
        return items.get(pos);
    }

    @Override
    public synchronized int getItemCount() {
        return items.size();
    }
}
