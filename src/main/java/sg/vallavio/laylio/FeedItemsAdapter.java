/*
 * Builds each row of the feed item list from a FeedsDetailActivity.FeedListItem, inflating the
 * card layout only when no view is given for reuse and caching its title, description and image
 * views in a holder kept as the view's tag. Each call sets the title and description, and shows
 * the image through Picasso or hides it when the item has no image string.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A class to create row item layout of feed items in the Feed Items view.
 */
public class FeedItemsAdapter extends ArrayAdapter<FeedsDetailActivity.FeedListItem> {

    public FeedItemsAdapter(Context context) {
        // The resource id 0 is never used to inflate anything, because getView inflates its own
        // layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FeedsDetailActivity.FeedListItem feedItem = getItem(position);
        FeedItemsViewHolder feedItemsViewHolder;

        // A recycled view already carries its holder as its tag, so findViewById runs only for
        // newly inflated rows.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.feed_items_cardview, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.feed_items_view_image);
            TextView lblTitle = (TextView) view.findViewById(R.id.lbl_feed_item_title);
            TextView lblDescription = (TextView) view.findViewById(R.id.lbl_feed_item_description);
            feedItemsViewHolder = new FeedItemsViewHolder(lblTitle, lblDescription, image);
            view.setTag(feedItemsViewHolder);
        } else {
            feedItemsViewHolder = (FeedItemsViewHolder) view.getTag();
        }

        feedItemsViewHolder.getTitleView().setText(feedItem.getTitle());
        feedItemsViewHolder.getDescriptionView().setText(feedItem.getDescription());

        // Reused rows can hold an earlier item's image, so both branches set visibility; the
        // placeholder is shown while the image loads.
        if (feedItem.getImageString() != null) {
            Picasso.with(this.getContext()).load(feedItem.getImageString()).placeholder(R.drawable.generic_img_image).into(feedItemsViewHolder.getImageView());
            feedItemsViewHolder.getImageView().setVisibility(View.VISIBLE);
        } else {
            feedItemsViewHolder.getImageView().setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the three child views of one row so getView can fill a reused row without looking them
     * up again.
     */
    private class FeedItemsViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;

        public FeedItemsViewHolder(TextView title, TextView description, ImageView image) {
            titleView = title;
            descriptionView = description;
            imageView = image;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
