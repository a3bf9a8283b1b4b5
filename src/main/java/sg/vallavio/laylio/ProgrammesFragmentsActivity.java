/*
 * Shows a station's programmes in one container that switches between a list fragment and a
 * calendar fragment. onCreate finds the views and builds product and station streams from the
 * content provider. It also paints the background and title, copies the "selected_item" extra into
 * a shared argument bundle and places the default fragment. onResume subscribes: each station list
 * tints both selection tags with the current station's primary colour. Each switcher click, joined
 * with the latest station list, swaps the fragment and moves the highlight.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

public class ProgrammesFragmentsActivity extends TopPanelAndSideMenuFragmentActivity {

    private Observable<Product> selectedProductObs;
    private Observable<List<Station>> selectedStationObs;
    private ImageView backgroundImg;
    /**
     * Arguments for every fragment this activity creates; the same Bundle instance is handed to
     * each one.
     */
    private Bundle bundle;
    private Observable<View> fragmentsSwitcherListClickObs;
    private Observable<View> fragmentsSwitcherCalendarClickObs;
    private TextView titleText;
    private View fragmentsSwitcherCalendarLayout;
    private View fragmentsSwitcherListLayout;
    /**
     * Id from the landing screen's "selected_item" extra; it is sent to the tracker, while the
     * fragment bundle reads the same extra again.
     */
    private String stationIdSelectedInLanding;
    private View switcherCalendarSelectedTag;
    private View switcherListSelectedTag;
    private Tracker tracker;
    /**
     * Station id taken from PlayerIntentHelper, which can differ from the landing id; it decides
     * whose colours tint the switcher tags.
     */
    private String stationId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new Tracker(this);
        setContentView(R.layout.programmes_fragments_activity_layout);

        stationIdSelectedInLanding = getIntent().getStringExtra("selected_item");
        PlayerIntentHelper intentHelper = new PlayerIntentHelper(this);
        stationId = intentHelper.getSelectedStationId();

        // initViews must run before initObservables, which builds click streams from the switcher
        // layouts. Both must come before setBackgroundImageAndColor, which receives those streams
        // and views.
        initViews();
        initTopPanelAndSideMenu();
        initObservables();
        setBackgroundImageAndColor(selectedProductObs, selectedStationObs, backgroundImg, titleText);

        // The bundle has to exist before initProgrammesFragments, which attaches it as fragment
        // arguments.
        this.bundle = new Bundle();
        this.bundle.putString("selected_item", getIntent().getStringExtra("selected_item"));

        initProgrammesFragments();
    }

    private void initViews() {
        this.backgroundImg = (ImageView) this.findViewById(R.id.programmes_fragments_background_img);
        this.titleText = (TextView) this.findViewById(R.id.programmes_fragments_title);
        this.fragmentsSwitcherListLayout = this.findViewById(R.id.switcher_list);
        this.fragmentsSwitcherCalendarLayout = this.findViewById(R.id.switcher_calendar);
        this.switcherCalendarSelectedTag = this.findViewById(R.id.switcher_calendar_selected_tag);
        this.switcherListSelectedTag = this.findViewById(R.id.switcher_list_selected_tag);
    }

    private void initObservables() {
        // Both streams are selected by the product id resource under the same content provider
        // authority and load through this activity's support loader manager.
        final String authority = getResources().getString(R.string.contentprovider_authority);
        final String parentId = getResources().getString(R.string.product_id);
        selectedProductObs = new ProductObservable(authority).selectByParentId(parentId, this,
                getSupportLoaderManager());
        selectedStationObs = new StationsObservable(authority).selectByParentId(parentId, this,
                getSupportLoaderManager());

        // Click streams are only built here; onResume subscribes to them.
        fragmentsSwitcherListClickObs = ObservableOps.clicks(fragmentsSwitcherListLayout);
        fragmentsSwitcherCalendarClickObs = ObservableOps.clicks(fragmentsSwitcherCalendarLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking uses the landing id, not the player's station id.
        tracker.trackProgrammesView(stationIdSelectedInLanding);

        // On each station list, the first station whose id equals stationId tints both tags.
        // Color.rgb gives an opaque colour, so (255, 0, 0) becomes 0xFFFF0000. If no station
        // matches, the tags keep their colour.
        addSubscription(selectedStationObs.subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                for (Station s : stations) {
                    if (s.getId().equals(stationId)) {
                        final Colour c = s.getColours().getPrimary();

                        switcherCalendarSelectedTag.setBackgroundColor(Color.rgb(c.getR(), c.getG(), c.getB()));
                        switcherListSelectedTag.setBackgroundColor(Color.rgb(c.getR(), c.getG(), c.getB()));
                        break;
                    }
                }
            }
        }));

        // Each click is paired with the latest station list, so a later station list emission
        // replaces no fragment by itself.
        addSubscription(fragmentsSwitcherCalendarClickObs.withLatestFrom(selectedStationObs,
                new Func2<View, List<Station>, Station>() {
                    // Returns the station matching stationId from the latest list, or null when
                    // none matches; NonNullFilter follows. withLatestFrom emits nothing for clicks
                    // that arrive before the station stream's first list.
                    @Override
                    public Station call(final View view, final List<Station> stations) {
                        for (final Station s : stations) {
                            if (s.getId().equals(stationId)) {
                                return s;
                            }
                        }

                        return null;
                    }
                }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>() {

            @Override
            public void onNext(Station station) {
                // The new calendar fragment replaces whatever fills fragments_holder, is tagged
                // with its class name and receives the shared bundle.
                final ProgrammesCalendarViewFragment schedulesViewFragment = new ProgrammesCalendarViewFragment();
                schedulesViewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragments_holder, schedulesViewFragment, schedulesViewFragment.getClass().getName())
                        .commit();

                // Darkens the calendar switcher and clears the list switcher's background; the tag
                // visibilities below follow the same choice.
                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(
                        R.color.BlackTransluscent));
                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));

                final Colour c = station.getColours().getPrimary();
                switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
                switcherListSelectedTag.setVisibility(View.INVISIBLE);
            }
        }));

        // Same station lookup as the calendar pipeline, but a click swaps in the list fragment and
        // highlights the list switcher instead.
        addSubscription(fragmentsSwitcherListClickObs.withLatestFrom(selectedStationObs,
                new Func2<View, List<Station>, Station>() {
                    @Override
                    public Station call(final View view, final List<Station> stations) {
                        for (final Station s : stations) {
                            if (s.getId().equals(stationId)) {
                                return s;
                            }
                        }

                        return null;
                    }
                }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>() {

            @Override
            public void onNext(Station station) {
                final ProgrammesListViewFragment listViewFragment = new ProgrammesListViewFragment();
                listViewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragments_holder, listViewFragment, listViewFragment.getClass().getName())
                        .commit();

                // Highlight moves to the list switcher, and the calendar switcher is set
                // transparent.
                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));

                final Colour c = station.getColours().getPrimary();
                switcherListSelectedTag.setVisibility(View.VISIBLE);
                switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);
            }
        }));
    }

    private void initProgrammesFragments() {
        // When the default view resource reads "list_view", the list fragment is placed first,
        // otherwise the calendar one. Either branch darkens only the chosen switcher and shows
        // only its tag; the other switcher's background is left as the layout set it.
        if (isProgrammeScheduleViewDefault()) {
            final ProgrammesListViewFragment listViewFragment = new ProgrammesListViewFragment();
            listViewFragment.setArguments(this.bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_holder, listViewFragment, listViewFragment.getClass().getName()).commit();

            fragmentsSwitcherListLayout
                    .setBackgroundColor(ProgrammesFragmentsActivity.this.getResources().getColor(
                            R.color.BlackTransluscent));
            switcherListSelectedTag.setVisibility(View.VISIBLE);
            switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);
        } else {
            final ProgrammesCalendarViewFragment schedulesViewFragment = new ProgrammesCalendarViewFragment();
            schedulesViewFragment.setArguments(this.bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_holder, schedulesViewFragment, schedulesViewFragment.getClass().getName())
                    .commit();

            fragmentsSwitcherCalendarLayout.setBackgroundColor(ProgrammesFragmentsActivity.this.getResources()
                    .getColor(R.color.BlackTransluscent));
            switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
            switcherListSelectedTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only for the exact, case-sensitive value "list_view"; any other value picks the
     * calendar view.
     */
    private boolean isProgrammeScheduleViewDefault() {
        return this.getResources().getString(R.string.programmes_default_view).equals("list_view");
    }
}
