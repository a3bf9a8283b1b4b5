/*
 * RecyclerView adapter for a grid of playlist items. The layout and view ids are passed in, so any
 * row layout holding an image, a title and an info button can be used. A tap on an image or on its
 * info button pushes that row's item into one of two PublishSubjects, which callers reach through
 * the getters. The ripple color for each image comes from setRippleColor, the RippleColorTarget
 * method.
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

import rx.subjects.PublishSubject;

public class PlaylistItemRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistItemRecyclerViewAdapter.PlaylistItemViewHolder> implements RippleColorTarget
{
    /**
     * The same list object the caller passed in, changed in place by setItems.
     */
    private final List<PlaylistsDetailActivity.PlaylistItemGridViewItem> items;
    private final Context context;
    private PublishSubject<PlaylistsDetailActivity.PlaylistItemGridViewItem> itemClicksSubject;
    private PublishSubject<PlaylistsDetailActivity.PlaylistItemGridViewItem> infoClicksSubject;
    private int mainLayoutId;
    private int imageViewId;
    private int textViewId;
    private int infoButtonId;
    /**
     * Zero until setRippleColor is called; it is read only when a view holder is created.
     */
    private int rippleColor;

    public PlaylistItemRecyclerViewAdapter(Context context, List<PlaylistsDetailActivity.PlaylistItemGridViewItem> items, int mainLayoutId, int imageViewId, int textViewId, int infoButtonId)
    {
        this.context=context;
        this.itemClicksSubject = PublishSubject.create();
        this.infoClicksSubject = PublishSubject.create();
        this.mainLayoutId = mainLayoutId;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
        this.infoButtonId = infoButtonId;
        this.items=items;

    }

    /**
     * Clears and refills the caller's list, then asks the RecyclerView to redraw every row.
     */
    public void setItems(List<PlaylistsDetailActivity.PlaylistItemGridViewItem> newItems)
    {
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public PublishSubject<PlaylistsDetailActivity.PlaylistItemGridViewItem> getItemClicksSubject()
    {
        return itemClicksSubject;
    }

    public PublishSubject<PlaylistsDetailActivity.PlaylistItemGridViewItem> getInfoClicksSubject()
    {
        return infoClicksSubject;
    }

    public PlaylistsDetailActivity.PlaylistItemGridViewItem getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public PlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it; the RecyclerView adds it itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(this.mainLayoutId, parent, false);

        final ImageView imageView = (ImageView) v.findViewById(this.imageViewId);
        final TextView textView = (TextView) v.findViewById(this.textViewId);
        final ImageButton infoButton = (ImageButton) v.findViewById(this.infoButtonId);
        // The ripple color is fixed per holder here, so a later setRippleColor call reaches only
        // holders created afterwards, not rebound ones.
        return new PlaylistItemViewHolder(v,MaterialRippleLayout.on(imageView).rippleOverlay(true).rippleColor(this.rippleColor).rippleAlpha(0.26f).rippleDuration(200).create(),imageView,textView,infoButton);
    }

    @Override
    public void onBindViewHolder(PlaylistItemViewHolder holder, final int position)
    {
        final PlaylistsDetailActivity.PlaylistItemGridViewItem item = items.get(position);
        Picasso.with(this.context).load(item.getImageString()).
                placeholder(R.drawable.generic_img_image).
                fit().
                centerCrop().
                into(holder.getImageView());
        holder.getTextView().setText(item.getTitle());
        // The listeners are set again on each bind, so a recycled holder reports the item at the
        // position it was last bound to.
        holder.getInfoButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                infoClicksSubject.onNext(items.get(position));
            }
        });
        holder.getImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Subscribers receive the item itself, looked up by that position when the tap
                // happens.
                itemClicksSubject.onNext(items.get(position));
            }
        });
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Takes effect only for view holders created after this call.
     */
    @Override
    public void setRippleColor(int rippleColor) {
        this.rippleColor=rippleColor;
    }


    /**
     * Keeps the row's views so binding does not repeat findViewById; the ripple layout is stored
     * but has no getter.
     */
    public static class PlaylistItemViewHolder extends RecyclerView.ViewHolder
    {
        private MaterialRippleLayout rippleImage;
        private TextView textView;
        private ImageView imageView;
        private ImageButton infoButton;

        public PlaylistItemViewHolder(View view, MaterialRippleLayout rippleImage, ImageView imageView, TextView textView, ImageButton infoButton)
        {
            super(view);
            this.rippleImage=rippleImage;
            this.textView=textView;
            this.imageView=imageView;
            this.infoButton=infoButton;
        }

        public TextView getTextView()
        {
            return textView;
        }

        public ImageView getImageView()
        {
            return imageView;
        }

        public ImageButton getInfoButton()
        {
            return infoButton;
        }


    }
}
