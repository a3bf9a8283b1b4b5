/*
 * Holds one station grid cell and looks up its name, description and logo views once, by fixed
 * resource ids, so binding code reaches them through getters without repeated findViewById calls.
 */
package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StationViewHolder extends RecyclerView.ViewHolder {
    private TextView stationName;
    private TextView stationDescription;
    private ImageView stationLogo;

    public StationViewHolder(View itemView) {
        super(itemView);

        // The casts assume the row layout uses these ids for a TextView, a TextView and an
        // ImageView.
        stationName = (TextView) itemView.findViewById(R.id.lbl_station_name);
        stationDescription = (TextView) itemView.findViewById(R.id.lbl_station_description);
        stationLogo = (ImageView) itemView.findViewById(R.id.img_station_logo);

    }

    public TextView getStationName() {
        return stationName;
    }

    public TextView getStationDescription() {
        return stationDescription;
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }
}
