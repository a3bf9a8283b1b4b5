/*
 * Feeds a RecyclerView with station rows and reports taps as an Rx stream. The adapter keeps the
 * list given to its constructor and refills that same list in setItems, which also sets the color
 * used for ripples and for the highlighted row at selectedIndex. List size against a resource
 * threshold decides between a logo-only and a logo-with-text layout. Each tap pushes the tapped
 * station into a subject that callers reach through getItemClickObservable.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.Image;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public class StationsListAdapter extends RecyclerView.Adapter<StationViewHolder> {
    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    /**
     * Stays 0 until setItems is first called, so holders created before then get a ripple color of
     * 0.
     */
    private int color;
    private Context context;
    private List<Station> stations;
    /**
     * A PublishSubject replays nothing, so subscribers only see taps made after they subscribe.
     */
    private PublishSubject<Station> itemClickSubject;

    public StationsListAdapter(Context context, List<Station> stations) {
        this.context = context;
        this.stations = stations;
        itemClickSubject = PublishSubject.create();
    }

    public Observable<Station> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StationViewHolder holder;
        // With many stations, items show only the logo
        if (stations.size() >= context.getResources().getInteger(R.integer.number_of_station_threshold)) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.station_item_notext_view, parent, false);
            // The test is >=, so a list whose size equals the threshold already gets the logo-only
            // layout.
            holder = new StationViewHolder(MaterialRippleLayout.on(view)
                    .rippleColor(color)
                    .rippleOverlay(true)
                    .rippleDuration(100)
                    .rippleAlpha(0.26f)
                    .create());
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.station_item_withtext_view, parent, false);
            holder = new StationViewHolder(MaterialRippleLayout.on(view)
                    .rippleColor(color)
                    .rippleOverlay(true)
                    .rippleDuration(100)
                    .rippleAlpha(0.26f)
                    .create());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, final int position) {
        Station station = stations.get(position);
        ImageFinder finder = new ImageFinder(station.getLogos());
        Image img = finder.findImage(100, 100);

        if (holder.getStationLogo() != null) {
            Picasso.with(context)
                    .load(img.getUrlString())
                    .placeholder(R.drawable.generic_img_image)
                    .fit()
                    .centerInside()
                    .into(holder.getStationLogo());

            // The listener is attached only when the layout has a logo view, and it reads the list
            // at tap time using the bound position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickSubject.onNext(stations.get(position));
                }
            });
        }

        if (holder.getStationName() != null) {
            holder.getStationName().setText(station.getName());
        }

        if (holder.getStationDescription() != null) {
            holder.getStationDescription().setText(station.getDescription());
        }

        // Both branches set the background because holders are recycled, and a reused view would
        // otherwise keep the highlight.
        if (position == selectedIndex) {
            holder.itemView.setBackgroundColor(color);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.BlackTransluscent));
        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void setItems(List<Station> items, int color) {
        this.color = color;
        stations.clear();
        stations.addAll(items);
        // Rebinds every row so the new items and the new highlight color show.
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Nothing is notified here, so the highlight changes only when rows are next bound.
        this.selectedIndex = index;
    }
}
