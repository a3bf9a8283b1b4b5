/*
 * Loads a product's background image into an ImageView, choosing among the product's background
 * images through ImageFinder for a target width and height. The size is either given directly or
 * taken in pixels from the activity's default display.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.utils.ImageFinder;

public class ProductBackgroundImageSubscriber extends CrashlyticsLoggingSubscriber<Product>
{
    private final Context context;
    private ImageView background;
    private final int width;
    private final int height;

    public ProductBackgroundImageSubscriber(Context context, ImageView background, int width, int height)
    {
        this.context = context;
        this.background = background;
        this.width = width;
        this.height = height;
    }

    /**
     * Uses the full display size in pixels, as reported at construction time.
     */
    public ProductBackgroundImageSubscriber(Activity activity, ImageView background)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.context = activity;
        this.background = background;
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
    }

    @Override
    public void onNext(Product product)
    {
        // A null product, or no image found for the size, leaves the view unchanged.
        if ( product != null )
        {
            Image image = new ImageFinder(product.getBackgroundImages()).findImage(width, height);
            if ( image != null )
            {
                // Picasso loads the image in the background and then sets it on the view.
                Picasso.with(context)
                        .load(image.getUrl().toString())
                        .into(background);
            }
        }
    }
}
