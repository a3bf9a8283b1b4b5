/*
 * Lists the stations that have programmes and points taps at the programmes screens. onCreate
 * builds a stream of programme lists keyed by station id and titles the list. The transformer
 * turns a product, a station list and that map into list items. The content and detail intents
 * target the fragments activity and the detail activity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.utils.ImageFinder;

public class ProgrammesLandingActivity extends ContentLandingActivity<Programme> {
	private Observable<Map<String, List<Programme>>> showsObservable;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String authority = getResources().getString(R.string.contentprovider_authority);
		// getContentObservable returns this stream, so it is built in onCreate.
		showsObservable = (new ProgrammesObservable(authority)).create(this, getSupportLoaderManager());

		final TextView titleLbl = (TextView) findViewById(R.id.contentlist_title);
		titleLbl.setText(R.string.shows_label);
	}

	@Override
	protected void updateTracker(Tracker tracker) {
		tracker.trackProgrammesLandingView();
	}

	@Override
	public Intent getContentIntent() {
		return new Intent(ProgrammesLandingActivity.this, ProgrammesFragmentsActivity.class);
	}

	@Override
	public Intent getDetailIntent() {
		return new Intent(ProgrammesLandingActivity.this, ProgrammesDetailActivity.class);
	}

	@Override
	public Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>> getContentItemTransformer() {
		return new Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>>() {
			@Override
			public List<ContentListItem> call(final Product selectedProduct, final List<Station> stations,
					final Map<String, List<Programme>> programmesPerStation) {
				final List<ContentListItem> newContentListItems = new ArrayList<ContentListItem>();

				// Keeps stations in list order, skipping any with no key or an empty list; e.g.
				// stations A, B, C with map {A: [p1], B: []} give one item, for A. The product
				// argument is not read.
				for (final Station s : stations) {
					// We don't want to show an empty list
					if (programmesPerStation.containsKey(s.getId()) && !programmesPerStation.get(s.getId()).isEmpty()) {
						// ImageFinder picks the logo for a 400 by 200 target; the item carries the
						// station id and name.
						final URL logoUrl = new ImageFinder(s.getLogos()).findImage(400, 200).getUrl();
						newContentListItems.add(new ContentListItem(s.getId(), logoUrl, s.getName()));
					}
				}

				return newContentListItems;
			}
		};
	}

	@Override
	public Observable<Map<String, List<Programme>>> getContentObservable() {
		return showsObservable;
	}

	@Override
	public boolean centerContentInside() {
		return false;
	}
}
