package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one content tile: its text and image views, with itemView being the tile itself.
 */
public class ContentItemViewHolder extends RecyclerView.ViewHolder {
	private final TextView textView;
	private final ImageView imageView;

	public ContentItemViewHolder(View itemView, TextView textView, ImageView imageView) {
		super(itemView);
		this.textView = textView;
		this.imageView = imageView;
	}

	public TextView getTextView() {
		return textView;
	}

	public ImageView getImageView() {
		return imageView;
	}
}
