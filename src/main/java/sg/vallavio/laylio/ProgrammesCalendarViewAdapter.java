/*
 * Backs the programme calendar list, which mixes weekday headers (view type 1) with programme
 * schedule entries (view type 2). Each item reports its own type, which selects the layout and
 * holder. Every row is wrapped in a ripple layout using the colour last passed to setRippleColor.
 * Taps go to a PublishSubject as the tapped item together with the adapter's whole item list, and
 * setItems swaps the content in place.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;

public class ProgrammesCalendarViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements RippleColorTarget
{
    private Context context;
    /**
     * This is the same list object the caller passed in. setItems empties and refills it, so the
     * caller's list changes too, and it is the list sent with every click.
     */
    private List<RecyclerViewItem> items;

    /**
     * A PublishSubject only reaches subscribers present at the time of the click, so earlier taps
     * are not replayed.
     */
    private PublishSubject<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>> itemClickSubject;
    /**
     * Read only when a holder is created, so a new colour affects rows built after the change, not
     * existing ones.
     */
    private int rippleColor;

    public ProgrammesCalendarViewAdapter(Context context, List<RecyclerViewItem> dynamicListItems)
    {
        this.context = context;
        this.items = dynamicListItems;
        itemClickSubject = PublishSubject.create();
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getRecyclerViewItemType();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerViewHolder holder = null;

        switch ( viewType )
        {
            // weekday header
            case 1:
                // The ripple layout wraps the inflated view and becomes the holder's root, while
                // the label and buttons are still found inside the inflated view.
                View view = LayoutInflater.from(context).inflate(R.layout.programme_weekday_cardview, parent, false);
                holder = new ProgrammesWeekdayViewHolder(
                        MaterialRippleLayout.on(view)
                                .rippleOverlay(true)
                                .rippleColor(rippleColor)
                                .rippleAlpha(0.26f)
                                .rippleDuration(200)
                                .create(),
                        (TextView) view.findViewById(R.id.programme_weekday_lbl),
                        (ImageView) view.findViewById(R.id.expand_btn),
                        (ImageView) view.findViewById(R.id.collapse_btn));
                break;
            // programme schedule entry
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.programme_schedule_cardview, parent, false);
                holder = new ProgrammesCalendarViewHolder(
                        MaterialRippleLayout.on(view)
                                .rippleOverlay(true)
                                .rippleColor(rippleColor)
                                .rippleAlpha(0.26f)
                                .rippleDuration(200)
                                .create(),
                        (ImageView) view.findViewById(R.id.programme_img),
                        (TextView) view.findViewById(R.id.programmes_time_lbl),
                        (TextView) view.findViewById(R.id.programme_name_lbl),
                        (TextView) view.findViewById(R.id.programme_dj_lbl));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position)
    {
        final RecyclerViewItem item = items.get(position);

        // Type 1 items are cast to ProgrammesWeekdayItem below, so any item reporting type 1 must
        // be one.
        holder.bindData(item, context);
        
        if ( item.getRecyclerViewItemType() == 1 )
        {
            ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) item;
            ProgrammesWeekdayViewHolder weekdayHolder = (ProgrammesWeekdayViewHolder) holder;
            // Exactly one of the two buttons is shown: collapse for an expanded day, expand
            // otherwise.
            if ( weekdayItem.isExpanded() )
            {
                weekdayHolder.getExpandBtn().setVisibility(View.GONE);
                weekdayHolder.getCollapseBtn().setVisibility(View.VISIBLE);
            }
            else
            {
                weekdayHolder.getExpandBtn().setVisibility(View.VISIBLE);
                weekdayHolder.getCollapseBtn().setVisibility(View.GONE);
            }
        }

        // The listener is set on every bind, so a recycled row reports the item it now shows
        // instead of the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                itemClickSubject.onNext(new Tuple2<>(item, items));
            }
        });

    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setItems(List<RecyclerViewItem> newItems)
    {
        items.clear();
        items.addAll(newItems);
        // A full refresh rebinds every visible row.
        this.notifyDataSetChanged();
    }

    public PublishSubject<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>> getItemClickSubject()
    {
        return itemClickSubject;
    }

    @Override
    public void setRippleColor(int rippleColor)
    {
        this.rippleColor = rippleColor;   
    }
}
