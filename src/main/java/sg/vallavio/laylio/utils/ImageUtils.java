/*
 * Chooses one image from a list for content-list rows and returns its URL, or null when
 * ImageFinder returns no image.
 */
package sg.vallavio.laylio.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.utils.ImageFinder;

public class ImageUtils {

    public static URL getUrlForContentListImage(List<Image> images) {
        // The list is copied into an array because ImageFinder takes an Image array.
        ImageFinder imageFinder = new ImageFinder(images.toArray(new Image[0]));
        Image bestImage = imageFinder.findImage(200, 50);
        return bestImage == null ? null : bestImage.getUrl();
    }

    public static String getUrlStringForContentListImage(List<Image> images) {
        URL url = getUrlForContentListImage(images);
        // A null URL stays null instead of becoming the text "null".
        return url == null ? null : url.toString();
    }
}
