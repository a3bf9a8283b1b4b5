/*
 * Shows the details of one event chosen on an earlier screen: the event ids arrive as intent
 * extras, and initObservables builds streams for that event, for the product and station data used
 * to style the background, and for clicks on the event image and link. onResume subscribes to
 * these streams; each emitted Event fills in or hides the title, description, dates, map, location
 * text and image, and a click on the image or link opens WebViewActivity with the event's link.
 * onCreate must run setContentView, initViews and initObservables in that order, because each step
 * uses the fields set by the one before.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.ObservableOps;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;

/**
 * Displays the content of a particular Event.
 */
public class EventsDetailActivity extends TopPanelAndSideMenuFragmentActivity {
    private ImageView backgroundImage;
    private TextView title;
    private ImageView eventImg;
    private TextView eventDescription;
    private TextView eventDates;
    private TextView eventTime;
    private TextView eventLocation;
    private MapFragment mapFragment;
    /**
     * Set from the event's location each time an event with a location is emitted, and then used
     * for the map marker, the camera position and the address lookup.
     */
    private LatLng latLng;
    private RelativeLayout mapHolder;
    private TextView eventLink;
    private ScrollView eventScrollView;
    private ImageView ghostMap;
    private TextView eventTitle;
    private TextView eventLinkLabel;
    private TextView eventLocationDescription;
    /**
     * Built in onCreate and subscribed to twice in onResume: once to fill the views and once,
     * combined with the click streams, to find the link to open.
     */
    private Observable<Event> eventObservable;
    private Observable<Product> selectedProductObs;
    private Observable<List<Station>> selectedStationObs;
    /**
     * Click streams for eventImg and eventLink; onResume merges them so that a click on either
     * view opens the same link.
     */
    private Observable<View> imgClicksObservable;
    private Observable<View> linkClicksObservable;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new Tracker(this);

        // The layout must be set before initViews, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.events_detail_layout);

        initViews();

        // initObservables needs the views from initViews: it passes backgroundImage and title to
        // setBackgroundImageAndColor and builds click streams from eventImg and eventLink.
        initObservables();

        initTopPanelAndSideMenu();
    }

    /**
     * Builds the data and click streams from the intent extras and string resources; it subscribes
     * to nothing, so no data reaches the views until onResume subscribes.
     */
    private void initObservables() {
        // fetch the selected product to be used for styling these views
        String clickedItem = this.getIntent().getStringExtra("selected_item");

        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        // The "selected_item" extra holds the event id and "selected_item_parent_id" holds its
        // parent id; both go to selectById to pick out the one event.
        String clickedEventParentId = getIntent().getStringExtra("selected_item_parent_id");

        // observeOn moves delivery to the main thread, because every subscriber to this stream
        // changes views.
        this.eventObservable = new EventsObservable(authority)
                .selectById(clickedEventParentId, clickedItem, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        // Product and stations are both selected by the product_id string resource, not by the
        // event, so every event screen gets the same styling.
        this.selectedProductObs = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        this.selectedStationObs = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());

        setBackgroundImageAndColor(selectedProductObs, selectedStationObs, backgroundImage, title);

        this.imgClicksObservable = ObservableOps.clicks(eventImg);
        this.linkClicksObservable = ObservableOps.clicks(eventLink);
    }

    /**
     * Assign reference to all views in layout.
     */
    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.content_background_img);
        title = (TextView) findViewById(R.id.title_label);
        eventImg = (ImageView) findViewById(R.id.event_image);
        eventDescription = (TextView) findViewById(R.id.event_description);
        eventDates = (TextView) findViewById(R.id.event_dates);
        eventTime = (TextView) findViewById(R.id.event_time);
        eventLocation = (TextView) findViewById(R.id.event_location);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.google_map);
        mapHolder = (RelativeLayout) findViewById(R.id.map_holder);
        eventLink = (TextView) findViewById(R.id.event_link);
        eventScrollView = (ScrollView) findViewById(R.id.event_content_scrollview);
        ghostMap = (ImageView) findViewById(R.id.ghost_map);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventLinkLabel = (TextView) findViewById(R.id.event_link_label);
        eventLocationDescription = (TextView) findViewById(R.id.event_location_description);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume adds a new subscription through addSubscription; onNext may run more than
        // once, so every branch below sets visibility explicitly and does not rely on what the
        // layout starts with.
        addSubscription(eventObservable.subscribe(new CrashlyticsLoggingSubscriber<Event>() {
            @Override
            public void onNext(Event event) {
                tracker.trackEventsDetailView(event.getTitle());

                // The link and its label are shown only when the event has a link.
                if (event.getLink() != null) {
                    eventLink.setText(event.getLink().toString());
                    eventLink.setVisibility(View.VISIBLE);
                    eventLinkLabel.setVisibility(View.VISIBLE);
                } else {
                    eventLink.setVisibility(View.GONE);
                    eventLinkLabel.setVisibility(View.GONE);
                }

                eventTitle.setText(event.getTitle());

                if (event.getDescription() == null) {
                    eventDescription.setVisibility(View.GONE);
                } else {
                    eventDescription.setVisibility(View.VISIBLE);
                    eventDescription.setText(event.getDescription());
                }

                // date/ time hidden if there is no date set
                if (event.getStart() != null && event.getEnd() != null) {
                    eventDates.setVisibility(View.VISIBLE);
                    eventTime.setVisibility(View.VISIBLE);
                    setDateTimeView(event.getStart(), event.getEnd(), eventDates, eventTime);
                } else {
                    eventDates.setVisibility(View.GONE);
                    eventTime.setVisibility(View.GONE);
                }

                // hide map and location description if there is no location
                if (event.getLocation() != null) {
                    // When the availability check returns 2, the update dialog is shown, but the
                    // map setup below still runs.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == 2) {
                        showGooglePlayServicesAlert();
                    }
                    latLng = new LatLng(event.getLocation().getLatitude(), event.getLocation().getLongitude());
                    // Clearing the map first leaves a single marker when the same screen gets a
                    // newer event.
                    mapFragment.getMap().clear();
                    mapFragment.getMap().addMarker(new MarkerOptions().position(latLng));
                    // Centres the camera on the event at zoom level 17 without animation.
                    mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    mapFragment.getMap().getUiSettings().setZoomControlsEnabled(true);
                    mapFragment.getMap().getUiSettings().setAllGesturesEnabled(true);
                    // A null or empty location description hides the line, so no empty label is
                    // shown.
                    if (event.getLocation().getDescription() == null || event.getLocation().getDescription().isEmpty())
                        eventLocationDescription.setVisibility(View.GONE);
                    else {
                        eventLocationDescription.setVisibility(View.VISIBLE);
                        eventLocationDescription.setText(getResources().getString(R.string.event_location_description,
                                event.getLocation().getDescription()));
                    }
                    // getAddress returns an empty string when the lookup fails, so the label is
                    // still filled, only without an address.
                    eventLocation.setText(getResources().getString(R.string.event_location, getAddress(latLng, 1)));
                    mapHolder.setVisibility(View.VISIBLE);
                    eventLocation.setVisibility(View.VISIBLE);
                    // Sets the touch listener again on every emitted event; the new listener takes
                    // the place of the old one.
                    setMapScrollableInScrollView(eventScrollView, ghostMap);
                } else {
                    mapHolder.setVisibility(View.GONE);
                    eventLocation.setVisibility(View.GONE);
                }

                if (event.getImage() == null) {
                    // INVISIBLE, unlike GONE, keeps the image's space in the layout when the event
                    // has no image.
                    eventImg.setVisibility(View.INVISIBLE);
                } else {
                    eventImg.setVisibility(View.VISIBLE);
                    Picasso.with(getApplicationContext()).load(event.getImageString()).into(eventImg);
                }
            }
        }));

        // The combined stream emits an Event for each click on the image or the link, and onNext
        // passes that event's link string to WebViewActivity under the same "selected_item" key
        // this activity reads.
        addSubscription(ObservableOps.mergeLatestWithClickstream(Observable.merge(imgClicksObservable, linkClicksObservable), eventObservable).subscribe(new CrashlyticsLoggingSubscriber<Event>() {
            @Override
            public void onNext(Event event) {

                Intent intent = new Intent(EventsDetailActivity.this, WebViewActivity.class);
                intent.putExtra("selected_item", event.getLinkString());
                EventsDetailActivity.this.startActivity(intent);
            }
        }));
    }

    /**
     * A method to return the location of the event as a String value
     * using the location latitude/longitude as an input.
     */
    private String getAddress(LatLng latLng, int maxResult) {
        // Looks up up to maxResult addresses for the point and returns the first line of the first
        // one; it returns "" when the lookup throws IOException, gives null or an empty list, or
        // its first entry is null.
        Geocoder geoCoder = new Geocoder(this);
        String location = "";

        try {
            List<Address> addressList = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, maxResult);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                if (address != null) {
                    location = address.getAddressLine(0);
                }
            }
        } catch (IOException e) {
            e.getMessage();
        }
        return location;
    }

    /**
     * A method to initialise and set the date and time views of
     * the events detail page.
     */
    private void setDateTimeView(LocalDateTime start, LocalDateTime end, TextView date, TextView time) {

        // The LocalDateTime text has no zone, so it is read as UTC and then converted to the
        // device's zone: for example 02:00 UTC shows as 10:00 AM on a device at UTC+8.
        DateTime startDateTime = new DateTime(start.toString(), DateTimeZone.UTC).toDateTime(DateTimeZone.getDefault());
        DateTime endDateTime = new DateTime(end.toString(), DateTimeZone.UTC).toDateTime(DateTimeZone.getDefault());

        // set the date/ time along start and end date if they are different
        // set only the date along with start time and end time if the start and end date is the same
        int endDay = endDateTime.getDayOfYear();
        int startDay = startDateTime.getDayOfYear();
        // Compares only the day of the year: start 10 Mar 9:00 AM and end 10 Mar 5:00 PM give 0
        // and one date, while an end on 12 Mar gives 2 and both dates.
        int difference = endDay - startDay;
        DateTimeFormatter dateFmt = DateTimeFormat.forPattern("dd MMM yyyy");
        DateTimeFormatter timeFmt = DateTimeFormat.forPattern("h:mm a");
        String startDate = startDateTime.toString(dateFmt);
        String startTime = startDateTime.toString(timeFmt);
        String endDate = endDateTime.toString(dateFmt);
        String endTime = endDateTime.toString(timeFmt);
        if (difference == 0) {
            date.setText(getResources().getString(R.string.event_date_same, startDate));
        } else {
            date.setText(getResources().getString(R.string.event_date_different, startDate, endDate));
        }
        // The time line always shows both start and end times, whichever date format was chosen
        // above.
        time.setText(getResources().getString(R.string.event_time, startTime, endTime));
    }

    /**
     * A method that disables scrolling of parent scrollview when the map is scrolled.
     */
    private void setMapScrollableInScrollView(final ScrollView scrollView, final ImageView imageView) {
        // The listener sits on ghostMap and stops the ScrollView from taking the touch while a
        // finger is down or moving, so drags move the map rather than the page; on ACTION_UP the
        // ScrollView may take touches again.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // disable scrolling on scrollview when in the action down state
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves DOWN and MOVE events unconsumed, so they still
                        // reach other views after the ScrollView has been told not to intercept.
                        return false;
                    case MotionEvent.ACTION_UP:
                        // enable scrolling on scrollview
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // disable scrolling on scrollview when in the action move state
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Shows the user an alert dialog when Google Play Services needs to be updated.
     */
    private void showGooglePlayServicesAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // The positive button opens the store page for Google Play Services, and the negative
        // button only closes the dialog.
        alertBuilder.setTitle(R.string.google_play_update_title)
                .setMessage(R.string.google_play_update_msg)
                .setPositiveButton(R.string.google_play_update_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the app URI first; when no activity can handle it,
                            // ActivityNotFoundException falls back to the web URI.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString
                                    (R.string.google_play_uri_app))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString
                                    (R.string.google_play_uri_web))));
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
