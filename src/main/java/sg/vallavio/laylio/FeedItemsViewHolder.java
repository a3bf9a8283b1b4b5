/*
 * Holds a card's root view together with direct references to its title, description, image,
 * expand button and collapse button. The adapter can then fill and toggle them on each bind
 * without looking them up again.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class FeedItemsViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ImageButton expandBtn;
    private ImageButton collapseBtn;

    /**
     * itemView is the outer view handed to RecyclerView and may wrap the views passed alongside
     * it; no argument is checked for null.
     */
    public FeedItemsViewHolder(View itemView, TextView titleView, TextView descriptionView, ImageView imageView,
                               ImageButton expandBtn, ImageButton collapseBtn) {
        super(itemView);
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.imageView = imageView;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;

    }

    public TextView getTitleView(){
        return titleView;
    }

    public TextView getDescriptionView(){
        return descriptionView;
    }

    public ImageView getImageView(){
        return imageView;
    }

    public ImageButton getExpandButton(){
        return expandBtn;
    }

    public ImageButton getCollapseButton(){
        return collapseBtn;
    }

}
