/*
 * Paints an ImageView with the product's primary colour at the alpha in
 * Constants.BACKGROUND_ALPHA, ignoring null products.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import sg.vallavio.config.Colour;
import sg.vallavio.config.product.Product;

public class ProductImageViewColourSubscriber extends CrashlyticsLoggingSubscriber<Product>
{
    private final ImageView view;

    public ProductImageViewColourSubscriber(ImageView view)
    {
        this.view = view;
    }

    @Override
    public void onNext(Product product)
    {
        if ( product != null )
        {
            Colour colour = product.getColours().getPrimary();
            // Colour channels come from the product config, and the alpha is the same one
            // ProductOrStationColorSubscriber uses.
            view.setImageDrawable(new ColorDrawable(Color.argb(Constants.BACKGROUND_ALPHA, colour.getR(), colour.getG(), colour.getB())));
        }
    }
}
