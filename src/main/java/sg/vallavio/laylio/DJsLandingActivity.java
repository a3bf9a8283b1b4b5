/*
 * Landing screen whose tiles are the product and each station that has at least one DJ; taps
 * follow the base class rule, opening DJsActivity for several DJs or DJsDetailActivity for one.
 * The DJ map stream is created after super.onCreate, which works because the base class only reads
 * getContentObservable in onResume.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class DJsLandingActivity extends ContentLandingActivity<DJ> {
	private Observable<Map<String,List<DJ>>> djsObservable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authority = getResources().getString(R.string.contentprovider_authority);
		// create loads DJs for all parents as a map keyed by parent id, which the transformer
		// matches against product and station ids.
		djsObservable = new DJsObservable(authority).create(this,getSupportLoaderManager());
	}

	@Override
	public Intent getContentIntent() {
		return new Intent(this, DJsActivity.class);
	}

	@Override
	public Intent getDetailIntent() { return new Intent(this, DJsDetailActivity.class); }

	@Override
	protected void updateTracker(Tracker tracker) {
		tracker.trackDJsLandingView();
	}

	@Override
	public boolean centerContentInside() {
		return false;
	}


	@Override
	public Func3<Product,List<Station>,Map<String,List<DJ>>,List<ContentListItem>> getContentItemTransformer() {
		return new Func3<Product, List<Station>,Map<String,List<DJ>>, List<ContentListItem>>() {
			@Override
			public List<ContentListItem> call(Product p, List<Station> s,Map<String,List<DJ>> djs) {
				List<ContentListItem> items = new ArrayList<>();
				// The product tile comes first, then stations in list order, each only when its
				// map entry is non-empty. Example: {product: [], st1: [dj]} gives one tile, for
				// st1.
				if (djs.containsKey(p.getId()) && ! djs.get(p.getId()).isEmpty()) {
					// The tile image is the URL of the logo ImageFinder picks from the product's
					// logos.
					items.add(new ContentListItem(p.getId(), new ImageFinder(p.getLogos()).findImage(400, 200).getUrl(), p.getName()));
				}
				for (Station station : s) {
					if (djs.containsKey(station.getId()) && ! djs.get(station.getId()).isEmpty()) {
						// Station tiles use the station id, so a tap looks up that station's DJ
						// list.
						items.add(new ContentListItem(station.getId(), new ImageFinder(station.getLogos()).findImage(400, 200).getUrl(), station.getName()));
					}
				}
				return items;
			}
		};
	}

	@Override
	public Observable<Map<String,List<DJ>>> getContentObservable() {
		return djsObservable;
	}

}
