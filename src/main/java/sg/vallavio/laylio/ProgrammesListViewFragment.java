/*
 * Grid of one station's programmes inside the programmes activity. onCreate builds a programme
 * stream for the "selected_item" argument and the product's station stream. onCreateView sets up
 * the RecyclerView with an empty adapter. onResume subscribes: each programme list replaces the
 * adapter's items, the player's station recolours the adapter's ripple, and item clicks open the
 * detail screen.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.utils.ImageUtils;

public class ProgrammesListViewFragment extends FragmentWithSubscriptions {
    private ContentListItemAdapter adapter;
    private Observable<List<Programme>> programmesObservable;
    private Observable<List<Station>> stationsObservable;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String authority = getResources().getString(R.string.contentprovider_authority);
        // getArguments() must hold "selected_item", which the activity supplies through its shared
        // bundle. observeOn moves emissions to the main thread, where onNext updates the adapter.
        programmesObservable = (new ProgrammesObservable(authority)).selectByParentId(
                getArguments().getString("selected_item"), getActivity(), getLoaderManager()).observeOn(
                AndroidSchedulers.mainThread());

        // Stations come from the product id resource, and this stream is not moved to the main
        // thread here.
        final String parentId = getResources().getString(R.string.product_id);
        stationsObservable = new StationsObservable(authority)
                .selectByParentId(parentId, getActivity(), getLoaderManager());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentLayout = inflater.inflate(R.layout.programmes_schedule_fragment_layout, null);

        final RecyclerView contentListView = (RecyclerView) fragmentLayout.findViewById(R.id.programmes_calendar_list);

        // The adapter starts empty and setItems refills it on each emission; column count and
        // spacing come from integer resources.
        adapter = new ContentListItemAdapter(getActivity(), new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view, R.id.content_list_view_item_text,
                R.id.content_list_view_item_background, centerImagesInside());
        contentListView.addItemDecoration(new SpacesItemDecoration(getResources()
                .getInteger(R.integer.grid_list_padding)));
        contentListView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(
                R.integer.content_columns)));
        // Tells RecyclerView that item changes do not resize the list view itself.
        contentListView.setHasFixedSize(true);
        contentListView.setAdapter(adapter);

        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        final PlayerIntentHelper intentHelper = new PlayerIntentHelper(getActivity());
        final String stationId = intentHelper.getSelectedStationId();

        // The ripple colour follows the player's selected station, not the "selected_item"
        // argument. The adapter is created in onCreateView, which the lifecycle runs before
        // onResume.
        addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));
        addSubscription(programmesObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>() {
            @Override
            public void onNext(List<Programme> programmes) {
                adapter.setItems(contentToContentListItem(programmes));
            }
        }));

        // The detail intent carries the item id, the item text under "selected_photo_album_title"
        // and this fragment's "selected_item" as the parent id.
        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem item) {
                final Intent intent = new Intent(getActivity(), ProgrammesDetailActivity.class);
                intent.putExtra("selected_item", item.getId());
                intent.putExtra("selected_photo_album_title", item.getText());
                intent.putExtra("selected_item_parent_id", getArguments().getString("selected_item"));
                startActivity(intent);

            }
        }));
    }

    /**
     * Produces one item per programme, in the same order: its id, an image URL from ImageUtils and
     * its name. An empty input gives an empty list.
     */
    private List<ContentListItem> contentToContentListItem(final List<Programme> contents) {
        final List<ContentListItem> newContentListItems = new ArrayList<ContentListItem>();

        for (final Programme content : contents) {
            newContentListItems.add(new ContentListItem(content.getId(), ImageUtils.getUrlForContentListImage(content
                    .getImages()), content.getName()));
        }

        return newContentListItems;
    }

    /**
     * Always false; passed to the adapter in onCreateView.
     */
    public boolean centerImagesInside() {
        return false;
    }
}
