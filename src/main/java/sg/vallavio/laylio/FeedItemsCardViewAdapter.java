/*
 * Shows feed entries in a RecyclerView as rippling cards, each with a title, an optional image and
 * a description that can be expanded or collapsed. The activity passes in the backing list and the
 * view ids at construction. It sets the ripple color through the RippleColorTarget callback and
 * replaces the contents with setItems. Card taps go to a PublishSubject that callers reach through
 * getItemClickObservable, so only subscribers present at the moment of a tap receive it. The
 * expanded flag is kept on each item, so binding restores it when a holder is reused.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FeedItemsCardViewAdapter extends RecyclerView.Adapter<FeedItemsViewHolder> implements RippleColorTarget {
    private Context context;
    /**
     * The list given to the constructor is kept, not copied, and setItems clears and refills that
     * same list in place.
     */
    private List<FeedsDetailActivity.FeedListItem> items;
    private int layoutId;
    private int imageViewId;
    private int titleViewId;
    private int descriptionViewId;
    private int expandButtonId;
    private int collapseButtonId;
    private PublishSubject<FeedsDetailActivity.FeedListItem> itemClickSubject;
    /**
     * Read only when a holder is created, so holders built before setRippleColor keep the color
     * they were made with; until then the value is 0.
     */
    private int rippleColor;

    public FeedItemsCardViewAdapter(Context context, List<FeedsDetailActivity.FeedListItem> items, int layoutId,
                                    int imageViewId, int titleViewId, int descriptionViewId, int expandButtonId, int collapseButtonId) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.imageViewId = imageViewId;
        this.titleViewId = titleViewId;
        this.descriptionViewId = descriptionViewId;
        this.expandButtonId = expandButtonId;
        this.collapseButtonId = collapseButtonId;
        itemClickSubject = PublishSubject.create();
    }

    public Observable<FeedsDetailActivity.FeedListItem> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public FeedItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The child views are looked up once here by the ids given to the constructor and kept in
        // the holder, so binding never calls findViewById.
        View cardView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView image = (ImageView)cardView.findViewById(imageViewId);
        TextView title = (TextView)cardView.findViewById(titleViewId);
        TextView description = (TextView)cardView.findViewById(descriptionViewId);
        ImageButton expandButton = (ImageButton)cardView.findViewById(expandButtonId);
        ImageButton collapseButton = (ImageButton)cardView.findViewById(collapseButtonId);

        // The card is wrapped in a ripple layout, which becomes the holder's itemView; the child
        // views still come from the inner card.
        return new FeedItemsViewHolder(MaterialRippleLayout
                .on(cardView)
                .rippleOverlay(true)
                .rippleColor(rippleColor)
                .rippleAlpha(0.26f)
                .rippleDuration(100)
                .create(), title, description, image, expandButton, collapseButton);
    }

    @Override
    public void onBindViewHolder(final FeedItemsViewHolder holder, final int position) {
        final FeedsDetailActivity.FeedListItem item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getDescriptionView().setText(item.getDescription());
        // A null image hides the image view entirely rather than leaving an empty slot; Picasso
        // loads from the URL's string form.
        if (item.getImage() != null) {
            holder.getImageView().setVisibility(View.VISIBLE);
            Picasso.with(context).load(item.getImageString()).into(holder.getImageView());
        } else {
            holder.getImageView().setVisibility(View.GONE);
        }

        // Both branches set every visibility because a recycled holder may still show the state of
        // the item it held before.
        if(item.isExpanded()){
            holder.getDescriptionView().setVisibility(View.VISIBLE);
            holder.getExpandButton().setVisibility(View.GONE);
            holder.getCollapseButton().setVisibility(View.VISIBLE);
        } else {
            holder.getDescriptionView().setVisibility(View.GONE);
            holder.getExpandButton().setVisibility(View.VISIBLE);
            holder.getCollapseButton().setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The item is looked up by the bound position at the moment of the tap and
                    // emitted to current subscribers.
                    itemClickSubject.onNext(items.get(position));
            }
        });

        holder.getExpandButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The flag is stored on the item first, so the rebind caused by notifyItemChanged
                // keeps the same expanded state.
                item.setIsExpanded(true);
                holder.getExpandButton().setVisibility(View.GONE);
                holder.getCollapseButton().setVisibility(View.VISIBLE);
                holder.getDescriptionView().setVisibility(View.VISIBLE);
                notifyItemChanged(position);
            }
        });

        holder.getCollapseButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                item.setIsExpanded(false);
                holder.getExpandButton().setVisibility(View.VISIBLE);
                holder.getCollapseButton().setVisibility(View.GONE);
                holder.getDescriptionView().setVisibility(View.GONE);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Signals a full data-set change, so every visible card is rebound.
     */
    public void setItems(List<FeedsDetailActivity.FeedListItem> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void setRippleColor(int color) {
        this.rippleColor = color;
    }
}
