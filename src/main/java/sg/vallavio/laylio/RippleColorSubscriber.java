/*
 * Turns station lists into a ripple colour. The first station whose id equals the given id
 * supplies its primary colour as an opaque int, which each subclass applies in setRippleColor.
 */
package sg.vallavio.laylio;

import android.graphics.Color;

import java.util.List;

import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;

public abstract class RippleColorSubscriber extends CrashlyticsLoggingSubscriber<List<Station>> {
    private String stationId;

    public RippleColorSubscriber(final String stationId) {
        this.stationId = stationId;
    }

    @Override
    public void onNext(List<Station> stations) {
        // If no station matches, setRippleColor is not called for that list.
        for (final Station s : stations) {
            if (s.getId().equals(stationId)) {
                final Colour c = s.getColours().getPrimary();
                final int rgb = Color.rgb(c.getR(), c.getG(), c.getB());

                setRippleColor(rgb);
                break;
            }
        }
    }

    abstract void setRippleColor(int argb);
}
