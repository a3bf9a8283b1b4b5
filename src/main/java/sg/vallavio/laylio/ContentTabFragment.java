/*
 * Shows one tab page as a grid of the content stored under a given item id, keeping only the
 * entries whose ids are listed as the selected category, and opens a detail screen on a tap.
 * onCreate reads "selected_item" and "selected_category" from the arguments, and onCreateView
 * builds the adapter and the stations stream. onResume then subscribes to the ripple color, the
 * content map and the taps. Subclasses supply the content stream, the conversion to tiles and the
 * detail intent, and may override the layout, view and column resource ids.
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
import java.util.Map;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;

public abstract class ContentTabFragment<T extends Identifiable> extends FragmentWithSubscriptions {
    private ContentListItemAdapter adapter;
    private String itemId;
	private Observable<List<Station>> rawStationObs;
	/**
	 * Ids of the entries to keep; a lookup into it is made for every content entry.
	 */
	ArrayList<String> categoryIdList;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is required; without it these lines throw.
        itemId = getArguments().getString("selected_item");
		categoryIdList = getArguments().getStringArrayList("selected_category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_tab_page_layout, container, false);
		String authority = getResources().getString(R.string.contentprovider_authority);
		String productId = getResources().getString(R.string.product_id);
		// This uses the fragment's own loader manager rather than the activity's support loader
		// manager.
		rawStationObs = (new StationsObservable(authority)).selectByParentId(productId,getActivity(),getLoaderManager());

        // "center_content_image_inside" defaults to false when the argument is absent, giving
        // cropped images.
        adapter = new ContentListItemAdapter(getContext(), new ArrayList<ContentListItem>(),
                getLayoutId(),
                getTextViewId(),
                getBackgroundImageViewId(),getArguments().getBoolean("center_content_image_inside"));

		RecyclerView itemsView = (RecyclerView) rootView.findViewById(R.id.list_items);
        itemsView.addItemDecoration(
                new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
		// The column count resource id is a hook, so subclasses can change the grid width without
		// touching this method.
		itemsView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(getContentColumnsCountId())));
		itemsView.setHasFixedSize(true);
        itemsView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Overridable resource ids; the view ids must exist inside the layout that getLayoutId
     * returns.
     */
    protected int getContentColumnsCountId() {
        return R.integer.content_feed_columns;
    }

    protected int getBackgroundImageViewId() {
        return R.id.content_list_view_item_background;
    }

    protected int getTextViewId() {
        return R.id.content_list_view_item_text;
    }

    protected int getLayoutId() {
        return R.layout.content_list_item_view;
    }

    @Override
	public void onResume() {
		super.onResume();
		PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(getActivity());
		String stationId = playerIntentHelper.getSelectedStationId();
		// rawStationObs is set in onCreateView, which the fragment lifecycle runs before onResume.
		addSubscription(rawStationObs.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));
        addSubscription(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String,List<T>>>() {
			@Override
			public void onNext(Map<String, List<T>> contentMap) {
				// Maps without the item id leave the current tiles unchanged. Example: map {"a":
				// [x, y]}, itemId "a", categories ["y"] gives a single tile for y.
				if (contentMap.containsKey(itemId)) {
					List<T> contentList = contentMap.get(itemId);
					List<T> filteredList = filteredContent(contentList);
					adapter.setItems(toContentList(filteredList));
				}
			}

			// Keeps only the entries whose ids were passed in as the selected category
			private List<T> filteredContent(List<T> contentList) {
				List<T> filteredList = new ArrayList<>();
				for (T content : contentList) {
					// The category list read from the arguments must be non-null here.
					if (categoryIdList.contains(content.getId())) {
						filteredList.add(content);
					}
				}
				return filteredList;
			}

		}));
        // Every tap from an enabled tile opens the detail screen with the tile id and text; no
        // other check is made.
        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
			@Override
			public void onNext(ContentListItem contentListItem) {
				Intent intent = getDetailIntent();
                intent.putExtra("selected_item", contentListItem.getId());
                intent.putExtra("selected_photo_album_title", contentListItem.getText());
                startActivity(intent);
			}
		}));

    }

	/**
	 * Keeps the order of the filtered list, so tiles appear in the order the content map holds
	 * them.
	 */
	private List<ContentListItem> toContentList(List<T> contentList) {
		List<ContentListItem> items = new ArrayList<>();
		for (T current : contentList) {
			items.add(convertToContentListItem(current));
		}
		return items;
	}

	protected abstract ContentListItem convertToContentListItem(T item);

	protected abstract Observable<Map<String,List<T>>> getContentObservable();
	protected abstract Intent getDetailIntent();
}
