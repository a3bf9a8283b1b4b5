/*
 * Checks how ImageFinder picks among images for a required width and height.
 */
package sg.vallavio.utils;

import org.junit.Test;

import java.net.URL;

import sg.vallavio.config.Image;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ImageFinderTest {

    private static Image image(int width, int height) throws Exception {
        return new Image(new URL("http://127.0.0.1:18080/images/" + width + "x" + height + ".png"), width, height);
    }

    @Test
    public void picksTheSmallestImageThatCoversTheSlotElseTheLargest() throws Exception {
        Image big = image(800, 800);
        Image wide = image(400, 150);
        Image small = image(100, 100);
        ImageFinder finder = new ImageFinder(new Image[]{big, wide, small});

        // An exact 400x150 fit: both wide and big cover it, and wide is smaller.
        assertSame(wide, finder.findImage(400, 150));
        // A 0x0 slot is covered by all three; small is the smallest.
        assertSame(small, finder.findImage(0, 0));
        // Only the 800x800 image covers 500x500.
        assertSame(big, finder.findImage(500, 500));
        // Nothing covers 1000x1000, so the largest image is the fallback.
        assertSame(big, finder.findImage(1000, 1000));
    }

    @Test
    public void noImagesGiveNull() {
        assertNull(new ImageFinder(new Image[0]).findImage(100, 100));
    }
}
