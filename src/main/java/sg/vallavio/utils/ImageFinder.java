package sg.vallavio.utils;

import sg.vallavio.config.Image;

/**
 * Picks, among the sizes of one picture, the one that best fits a slot.
 */
public class ImageFinder {
	private final Image[] images;

	public ImageFinder(Image[] images) {
		this.images = images;
	}

	/**
	 * The smallest image at least width by height; when none is that large, the largest image.
	 * Null when there are no images.
	 */
	public Image findImage(int width, int height) {
		Image smallestCovering = null;
		Image largest = null;
		if (images == null) {
			return null;
		}
		for (Image image : images) {
			if (image == null) {
				continue;
			}
			long area = (long) image.getWidth() * image.getHeight();
			if (image.getWidth() >= width && image.getHeight() >= height
					&& (smallestCovering == null || area < (long) smallestCovering.getWidth() * smallestCovering.getHeight())) {
				smallestCovering = image;
			}
			if (largest == null || area > (long) largest.getWidth() * largest.getHeight()) {
				largest = image;
			}
		}
		return smallestCovering != null ? smallestCovering : largest;
	}
}
