/*
 * Shows a week of programme showtimes as a collapsible grid of seven weekday headers. Each header
 * expands to list that day's programmes in start-time order, and tapping a programme opens its
 * detail screen. onCreate builds the programme and station observables, onCreateView sets up the
 * grid with an empty adapter, and onResume subscribes to both. Each programme emission rebuilds
 * recyclerViewItems, a full list of headers and programme items, while the adapter is reset to
 * headers only. Header clicks copy the matching programme items out of recyclerViewItems into the
 * adapter's list, or remove them again.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.utils.ShowtimeUtils;
import sg.vallavio.utils.ImageFinder;

public class ProgrammesCalendarViewFragment extends FragmentWithSubscriptions{

    /**
     * Weekday constants numbered in ISO order, Monday 1 to Sunday 7, the same numbering Joda's
     * DateTime.getDayOfWeek returns, so a showtime is matched to a header by comparing ints.
     * Declaration order also fixes the order of headers in createWeekdayItems.
     */
    public enum WeekOfDay {
        MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4),
        FRIDAY(5), SATURDAY (6), SUNDAY(7);

        private int weekdayIso;

        WeekOfDay(int weekdayIso) {
            this.weekdayIso = weekdayIso;
        }

        public int getWeekdayIso() {
            return weekdayIso;
        }
    }

    private Observable<List<Programme>> programmesObservable;
    private Observable<List<Station>> stationsObservable;
    private RecyclerView programmesRecyclerView;
    private ProgrammesCalendarViewAdapter adapter;
    /**
     * Every weekday header, with each programme item placed after its day. This list is never
     * handed to the adapter; header clicks read it to find the items to insert or remove.
     */
    private List<RecyclerViewItem> recyclerViewItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String authority = getResources().getString(R.string.contentprovider_authority);

        // The fragment must be created with an arguments bundle holding "selected_item". Results
        // are delivered on the main thread because onNext touches the adapter.
        programmesObservable = new ProgrammesObservable(authority)
                .selectByParentId(getArguments().getString("selected_item"), getActivity(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        String productId = getResources().getString(R.string.product_id);
        // Stations of this product, with no main-thread hop; they only feed the subscriber that
        // receives the selected station id and the adapter.
        stationsObservable = new StationsObservable(authority)
                .selectByParentId(productId, getActivity(), getLoaderManager());

        recyclerViewItems = new ArrayList<RecyclerViewItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.programmes_schedule_fragment_layout,
                null);

        programmesRecyclerView = (RecyclerView) view.findViewById(R.id.programmes_calendar_list);

        // Starts empty; items arrive only after onResume subscribes and the first programme list
        // is emitted.
        adapter = new ProgrammesCalendarViewAdapter(getActivity(), new ArrayList<>());

        programmesRecyclerView.addItemDecoration(
                new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        programmesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.content_columns)));
        programmesRecyclerView.setHasFixedSize(true);
        programmesRecyclerView.setAdapter(adapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        String stationId = new PlayerIntentHelper(getActivity()).getSelectedStationId();
        addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));

        addSubscription(programmesObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>() {
            @Override
            public void onNext(List<Programme> programmes) {
                // Rebuilds the hidden full list first, then shows only collapsed headers, so after
                // every emission all days start collapsed.
                setRecyclerViewItems(createProgrammesCalendarList(programmes));
                adapter.setItems(createWeekdayItems());
            }
        }));

        addSubscription(adapter.getItemClickSubject()
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>>() {
                    @Override
                    public void onNext(Tuple2<RecyclerViewItem, List<RecyclerViewItem>> tuple2) {
                        RecyclerViewItem selectedItem = tuple2.getA();
                        List<RecyclerViewItem> itemList = tuple2.getB();
                        // Position in the adapter's live list; expanded items are inserted
                        // directly after it.
                        int selectedPosition = itemList.indexOf(selectedItem);

                        // A non-null id is taken as a programme item and opens the detail screen;
                        // anything else is handled as a weekday header.
                        if (selectedItem.getId() != null) {
                            Intent intent = new Intent(getActivity(), ProgrammesDetailActivity.class);
                            intent.putExtra("selected_item", selectedItem.getId());
                            // The detail screen uses this parent id both to load the programme and
                            // as the station id for tracking.
                            intent.putExtra("selected_item_parent_id",
                                    getArguments().getString("selected_item"));
                            startActivity(intent);
                        } else {
                            // header click: expand or collapse the programmes of that weekday
                            ProgrammesWeekdayItem programmesWeekdayItem = null;
                            if (selectedItem.getRecyclerViewItemType() == 1) {
                                programmesWeekdayItem = ((ProgrammesWeekdayItem) selectedItem);
                            }

                            List<ProgrammesCalendarViewItem> calendarItems
                                    = getCalendarItemsBetweenWeekDayItems(programmesWeekdayItem);

                            // Expanding inserts the day's items, already sorted by start time,
                            // right after the header. Collapsing removes those same instances: the
                            // item class keeps Object identity for equals, and both lists hold the
                            // objects from recyclerViewItems.
                            if (!programmesWeekdayItem.isExpanded()) {
                                itemList.addAll(selectedPosition + 1, calendarItems);
                                adapter.notifyDataSetChanged();
                                programmesWeekdayItem.setExpanded(true);
                            } else {
                                itemList.removeAll(calendarItems);
                                adapter.notifyDataSetChanged();
                                programmesWeekdayItem.setExpanded(false);
                            }
                        }
                    }
                })
        );

    }

    /**
     * Replaces the contents in place so the field keeps the same list object; synchronized makes
     * the clear-then-add pair one step.
     */
    private synchronized void setRecyclerViewItems(List<RecyclerViewItem> items) {
        recyclerViewItems.clear();
        recyclerViewItems.addAll(items);
    }

    /**
     * Finds the header for the same weekday in recyclerViewItems, matching by enum because the
     * adapter's headers are different instances. It takes the items up to the next header, keeps
     * only programme items (type 2) and returns them as a new list sorted by start time. Example:
     * for [Mon, a, b, Tue, Wed, c, ...], Monday gives subList(1, 3) = [a, b] and Tuesday gives
     * subList(4, 4), an empty list. If no header matches, fromIndex stays 0.
     */
    private List<ProgrammesCalendarViewItem> getCalendarItemsBetweenWeekDayItems(ProgrammesWeekdayItem header) {
        int fromIndex = 0;
        for (int i = 0; i < recyclerViewItems.size(); i++) {
            if (recyclerViewItems.get(i).getRecyclerViewItemType() == 1) {
                ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem)recyclerViewItems.get(i);
                if (weekdayItem.getWeekOfDay() == header.getWeekOfDay()) {
                    fromIndex = i;
                    break;
                }
            }
        }

        // items up to the next weekday header, or to the end of the list
        int toIndex = recyclerViewItems.size();
        // When the header is the last element, the range is subList(size, size), which is empty.
        if (fromIndex != recyclerViewItems.size() - 1) {
            for (int i = fromIndex + 1; i < recyclerViewItems.size(); i++) {
                if (recyclerViewItems.get(i).getRecyclerViewItemType() == 1) {
                    toIndex = i;
                    break;
                }
                if (i == recyclerViewItems.size() - 1) {
                    toIndex = recyclerViewItems.size();
                }
            }
        }

        // subList is a view of recyclerViewItems. Its items are copied into a new list below, so
        // sorting does not reorder the field.
        List<RecyclerViewItem> calendarItems = recyclerViewItems.subList(fromIndex + 1, toIndex);

        List<ProgrammesCalendarViewItem> calendarViewItems = new ArrayList<>();
        for (RecyclerViewItem item : calendarItems) {
            if (item.getRecyclerViewItemType() == 2) {
                ProgrammesCalendarViewItem calendarViewItem = (ProgrammesCalendarViewItem)item;
                calendarViewItems.add(calendarViewItem);
            }
        }

        return sortCalendarItemByShowtime(calendarViewItems);
    }


    /**
     * Starts from the seven headers and adds one programme item per showtime, inserted right after
     * the header whose ISO weekday matches the showtime's day after time-zone conversion. A
     * programme with three showtimes yields three items. Inserting at i + 1 puts later inserts
     * ahead of earlier ones, so items under a header stay in reverse insertion order until a
     * header expands and sorts them.
     */
    private List<RecyclerViewItem> createProgrammesCalendarList(List<Programme> programmes) {
        List<RecyclerViewItem> recyclerViewItems = createWeekdayItems();

        for(Programme prg : programmes) {
            // One finder per programme, shared by all of its showtime items.
            ImageFinder finder = new ImageFinder(prg.getImages().toArray(
                    new Image[prg.getImages().size()]));

            for (Showtime showtime : prg.getShowtimes()) {
                // The loop reads size on each pass, so it also visits newly inserted items, but
                // those are type 2 and skipped. A showtime matches at most one header, since the
                // weekday numbers are distinct.
                for (int i = 0; i < recyclerViewItems.size(); i++) {
                    RecyclerViewItem item = recyclerViewItems.get(i);

                    if (item.getRecyclerViewItemType() == 1) {

                        ProgrammesWeekdayItem weekdayItem =  (ProgrammesWeekdayItem) item;

                        DateTime dateTime = ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime).getA();

                        if (dateTime.getDayOfWeek() == weekdayItem.getWeekOfDay().getWeekdayIso()) {
                            recyclerViewItems.add(i + 1, programmeToProgrammeCalendarItem(prg, showtime, finder));
                        }
                    }
                }
            }
        }
        return recyclerViewItems;
    }

    /**
     * Sorts in place by the first LocalTime of each item's time pair and returns the same list.
     */
    private List<ProgrammesCalendarViewItem> sortCalendarItemByShowtime(List<ProgrammesCalendarViewItem> calendarItems) {
        Collections.sort(calendarItems, new Comparator<ProgrammesCalendarViewItem>() {
            @Override
            public int compare(ProgrammesCalendarViewItem a, ProgrammesCalendarViewItem b) {
                return a.getProgrammeTime().getA().compareTo(b.getProgrammeTime().getA());
            }
        });
        return calendarItems;
    }


    @NonNull
    private List<RecyclerViewItem> createWeekdayItems() {
        List<RecyclerViewItem> recyclerViewItems = new ArrayList<>();
        for (WeekOfDay weekOfDay : WeekOfDay.values()) {
            recyclerViewItems.add(new ProgrammesWeekdayItem(weekOfDay, false));
        }
        return recyclerViewItems;
    }

    /**
     * The URL stays null when the finder has no image for a 100 by 100 size, and the holder then
     * shows its placeholder. The subtitle becomes the item's DJ text.
     */
    private ProgrammesCalendarViewItem programmeToProgrammeCalendarItem(Programme prg, Showtime showtime, ImageFinder finder) {
        URL url = null;
        if (finder.findImage(100, 100) != null) {
            url = finder.findImage(100, 100).getUrl();
        }
        return new ProgrammesCalendarViewItem(
                prg.getId(),
                url,
                ShowtimeUtils.convertShowtimeToLocalTimeWithTimeZone(showtime),
                prg.getName(),
                prg.getSubtitle());
    }

}
