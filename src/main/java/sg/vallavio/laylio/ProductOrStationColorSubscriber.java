/*
 * Paints a background ImageView with either the product's primary colour or the selected
 * station's, at the alpha in Constants.BACKGROUND_ALPHA. The product and the station list arrive
 * together as one pair.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import java.util.List;

import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

public class ProductOrStationColorSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>
{
    private ImageView backgroundColor;
    private String stationId;
    
    public ProductOrStationColorSubscriber(Activity context, ImageView backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        // Read once here, so a station picked after construction does not change which colour this
        // instance applies.
        stationId = new PlayerIntentHelper(context).getSelectedStationId();
    }

    @Override
    public void onNext(Tuple2<Product, List<Station>> productListTuple2)
    {
        Product product = productListTuple2.getA();
        List<Station> stations = productListTuple2.getB();

        if ( stationId.isEmpty() )
        {
            //Using Product Colour
            Colour colour = product.getColours().getPrimary();
            backgroundColor.setImageDrawable(new ColorDrawable(Color.argb(Constants.BACKGROUND_ALPHA, colour.getR(), colour.getG(), colour.getB())));
        }
        else
        {
            //Using Station Colour
            for ( Station station : stations )
            {
                if ( station.getId().equals(stationId) )
                {
                    Colour colour = station.getColours().getPrimary();
                    backgroundColor.setImageDrawable(new ColorDrawable(Color.argb(Constants.BACKGROUND_ALPHA, colour.getR(), colour.getG(), colour.getB())));
                }
            }
        }
    }
}
