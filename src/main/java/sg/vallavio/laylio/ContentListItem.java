/*
 * Holds the data of one grid tile: an id, an optional image URL, optional text and whether taps
 * should be accepted; the three-argument constructor makes the tile clickable.
 */
package sg.vallavio.laylio;

import java.net.URL;

public class ContentListItem {
	private String id;
	private URL image;
	private String text;
	private boolean isItemClickable;

	public ContentListItem(String id,URL image,String text) {
		this(id,image,text,true);
	}

	public ContentListItem(String id,URL image,String text,boolean isItemClickable) {
		this.id = id;
		this.image = image;
		this.text = text;
		this.isItemClickable = isItemClickable;
	}

	public URL getImage() {
		return image;
	}

	/**
	 * Returns null when there is no image, and that null is what the adapter hands to Picasso.
	 */
	public String getImageString() {
		if (image != null) {
			return image.toString();
		}
		return null;
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

    public boolean isItemClickable() {
        return isItemClickable;
    }
}
