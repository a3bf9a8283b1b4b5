/*
 * Binds ContentListItem tiles into an inflated layout whose root and child view ids are given to
 * the constructor, loads their images with Picasso and publishes taps on a subject. setItems
 * replaces the whole list and redraws. setRippleColor only stores a color, which
 * onCreateViewHolder applies to holders created afterwards.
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
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ContentListItemAdapter extends RecyclerView.Adapter<ContentItemViewHolder> implements RippleColorTarget {
	/**
	 * The same list object passed in is cleared and refilled by setItems, so the caller's list
	 * must be mutable.
	 */
	private final List<ContentListItem> items;
	private final Context context;
	private final int mainLayoutId;
	private final int textViewId;
	private final int imageViewId;
	/**
	 * A PublishSubject delivers only taps that happen after a subscriber has joined.
	 */
	private PublishSubject<ContentListItem> itemClickSubject;
	private boolean centerItemInside;
	private int rippleColor;
    private boolean isRippleEnabled;

	public ContentListItemAdapter(Context context,List<ContentListItem> items,int mainLayoutId,int textViewId,int imageViewId,boolean centerContentInside) {
        // Ripples are on unless the seven-argument constructor turns them off.
        this(context,items,mainLayoutId,textViewId,imageViewId,centerContentInside,true);
    }

	public ContentListItemAdapter(Context context,List<ContentListItem> items,int mainLayoutId,int textViewId,int imageViewId,boolean centerContentInside,boolean isRippleEnabled) {
		this.items = items;
		this.context = context;
		this.mainLayoutId = mainLayoutId;
		this.textViewId = textViewId;
		this.imageViewId = imageViewId;
		itemClickSubject = PublishSubject.create();
		centerItemInside = centerContentInside;
        this.isRippleEnabled = isRippleEnabled;
    }

	public Observable<ContentListItem> getItemClickObservable() {
		return itemClickSubject;
	}

	@Override
	public ContentItemViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).
										inflate(mainLayoutId, viewGroup, false);
		TextView textView = (TextView)v.findViewById(textViewId);
		ImageView imageView = (ImageView)v.findViewById(imageViewId);
        // The ripple layout wraps the inflated view and becomes the holder's root; rippleColor is
        // 0 until setRippleColor has been called.
        if (isRippleEnabled) {
            MaterialRippleLayout rippleView  = MaterialRippleLayout.on(v)
                    .rippleOverlay(true)
                    .rippleColor(rippleColor)
                    .rippleAlpha(0.26f)
                    .rippleDuration(200)
                    .create();
            return new ContentItemViewHolder(rippleView, textView, imageView);
        } else {
            return new ContentItemViewHolder(v, textView, imageView);
        }
	}

	@Override
	public void onBindViewHolder(final ContentItemViewHolder viewHolder,final int position) {
		ContentListItem item = items.get(position);

        // A disabled item view does not deliver taps to the click listener set below, which is how
        // non-clickable tiles stay inert.
        if (!item.isItemClickable()) {
            viewHolder.itemView.setEnabled(false);
        } else {
            viewHolder.itemView.setEnabled(true);
        }

		// Fitting inside needs a transparent background so the unfilled area doesn't show a color;
		// the other branch crops the image to fill the view.
		if (centerItemInside) {
			viewHolder.getImageView().setBackgroundColor(context.getResources().getColor(R.color.Transparent));
			Picasso.with(context).load(item.getImageString()).
					placeholder(R.drawable.generic_img_image).fit().centerInside().into(viewHolder.getImageView());
		} else {
			Picasso.with(context).load(item.getImageString()).
					placeholder(R.drawable.generic_img_image).fit().centerCrop().into(viewHolder.getImageView());
		}

		// Both branches are needed because holders are recycled: a holder hidden for a text-less
		// tile must be shown again for the next one.
		if (item.getText() == null) {
			viewHolder.getTextView().setVisibility(View.GONE);
		} else {
			viewHolder.getTextView().setVisibility(View.VISIBLE);
		}

		viewHolder.getTextView().setText(item.getText());

		// The listener looks up the item at the bound position when tapped; setItems triggers a
		// full rebind, so the position matches the list it was bound from.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemClickSubject.onNext(items.get(position));
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	public void setItems(List<ContentListItem> newItems) {
		items.clear();
		items.addAll(newItems);
		// notifyDataSetChanged rebinds every visible holder, since no finer change information is
		// kept.
		notifyDataSetChanged();
	}

	@Override
	public void setRippleColor(int rippleColor) {
		this.rippleColor = rippleColor;
	}
}
