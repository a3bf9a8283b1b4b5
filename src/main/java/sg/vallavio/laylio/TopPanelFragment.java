/*
 * Shows the top bar: product logo, menu, login/logout and station-selection buttons, driven by
 * product and station streams from a content provider. onAttach takes the host activity's two
 * subjects, and the cast throws if the host lacks either interface. onCreateView inflates the
 * views, wraps buttons in ripples, creates FacebookHelper and the observables, and reads the
 * "enable_stations" argument. onResume then subscribes to everything: the logo and menu choice
 * from the product, menu clicks forwarded to the host, station clicks leading to the player or
 * station list, and button visibility from enabled content and the number of stations. Whenever
 * the menu button is used, the login and logout buttons are hidden.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public class TopPanelFragment extends FragmentWithSubscriptions {
    private ImageView mainLogoImg;
    private ImageButton menuBtn;
    private ImageButton loginBtn;
    private ImageButton logoutBtn;
    private ImageButton stationsBtn;

    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private PublishSubject<View> menuBtnClicksSubject;
    private Observable<View> menuBtnObservable;
    /**
     * Holds the host's enabled-content subject, but only reads from it.
     */
    private Observable<Map<String, Set<String>>> enabledContentSubject;
    private FacebookHelper helper;
    private MaterialRippleLayout stationsBtnRippleLayout;
    private MaterialRippleLayout menuBtnRippleLayout;
    private MaterialRippleLayout loginBtnRippleLayout;
    private MaterialRippleLayout logoutBtnRippleLayout;
    /**
     * Copy of the "enable_stations" argument, restored each time the station button is re-enabled.
     */
    private boolean enableStationsSelection;
    private Observable<View> stationBtnObservable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        menuBtnClicksSubject = ((HasViewPublishSubject)context).getViewPublishSubject();
        enabledContentSubject = ((HasPublishSubject<Map<String,Set<String>>>) context).getPublishSubject();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View topPanelLayout = LayoutInflater.from(getActivity()).inflate(R.layout.top_panel_layout, null);
        initViews(topPanelLayout);

        // Built after initViews because it takes the login and logout buttons; R.bool.use_facebook
        // is its on/off flag.
        helper = new FacebookHelper(getResources().getBoolean(R.bool.use_facebook), getActivity(),loginBtn, logoutBtn);

        initObservables();

        // Relies on the argument bundle that the host sets before adding the fragment.
        enableStationsSelection = getArguments().getBoolean("enable_stations");
        stationsBtn.setEnabled(enableStationsSelection);

        return topPanelLayout;
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        // Both streams are keyed by the configured product id and observed on the main thread
        // because their subscribers touch views.
        productObservable = new ProductObservable(authority).selectByParentId(productId, getActivity(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, getActivity(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
        menuBtnObservable = ObservableOps.clicks(menuBtn);
        stationBtnObservable = ObservableOps.clicks(stationsBtn);
    }

    private void initViews(View topPanelLayout) {
        mainLogoImg = (ImageView) topPanelLayout.findViewById(R.id.img__main_logo);
        menuBtn = (ImageButton) topPanelLayout.findViewById(R.id.btn__menu_toggle);
        // Each button is wrapped in a ripple layout; the wrappers are kept so they can be
        // recoloured in onResume.
        menuBtnRippleLayout = MaterialRippleLayout.on(menuBtn)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();

        loginBtn = (ImageButton) topPanelLayout.findViewById(R.id.btn__login);
        loginBtnRippleLayout = MaterialRippleLayout.on(loginBtn)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();
        logoutBtn = (ImageButton) topPanelLayout.findViewById(R.id.btn__logout);
        logoutBtnRippleLayout = MaterialRippleLayout.on(logoutBtn)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();
        stationsBtn = (ImageButton) topPanelLayout.findViewById(R.id.btn__stationslist);
        stationsBtnRippleLayout = MaterialRippleLayout.on(stationsBtn)
                .rippleAlpha(0.26f)
                .rippleOverlay(true)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopTrackingFacebookStatus in onPause.
        helper.startTrackingFacebookStatus();

        final String productId = getResources().getString(R.string.product_id);

        addSubscription(productObservable.subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                // Requests a logo suited to 200 by 60; if none is found, the current image stays.
                Image logo = new ImageFinder(product.getLogos()).findImage(200, 60);
                if(logo != null){
                    Picasso.with(getActivity()).load(logo.getUrl().toString()).into(mainLogoImg);
                }
                // Any enabled content in the product configuration swaps login and logout for the
                // menu button.
                if(product.getConfiguration().getEnabledContent().length > 0)
                    useMenuButton();
            }
        }));

        // The host's subject is subscribed as an observer, so a terminal event from the click
        // stream would also end that subject.
        addSubscription(menuBtnObservable.subscribe(menuBtnClicksSubject));

        addSubscription(ObservableOps.mergeLatestWithClickstream(stationBtnObservable, stationsObservable).subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                // With one station, it is selected and the player opens directly. With several,
                // the list screen opens on a cleared stack and this activity finishes. An empty
                // list does nothing.
                if(stations.size() == 1) {
                    PlayerIntentHelper helper = new PlayerIntentHelper(getActivity());
                    helper.setSelectedStation(stations.get(0).getId());
                    startActivity(helper.getPlayerIntent());
                }
                else if(stations.size() > 1) {
                    Intent intent = new Intent(getActivity(), StationsListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }));

        // Emits only after both sources have emitted at least once. For example, {"p1": {"a"}}
        // with product_id "p1" gives hasContent true, which shows the menu and hides the social
        // buttons. An empty map with one station hides the station button.
        addSubscription(Observable.combineLatest(enabledContentSubject, stationsObservable, new PairUp()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, Set<String>>, List<Station>>>() {

            public boolean hasContent(Map<String, Set<String>> content, String productId){
                return content.containsKey(productId) && !content.get(productId).isEmpty();
            }
            @Override
            public void onNext(Tuple2<Map<String, Set<String>>, List<Station>> tup) {

                boolean hasContent = hasContent(tup.getA(), productId);

                List<Station> stations = tup.getB();

                if(hasContent){
                    helper.hideButtons();
                    useMenuButton();
                }

                // The station button shows only with content or at least two stations, and then
                // follows the argument flag.
                if(!hasContent && stations.size() < 2){
                    disableButton(stationsBtn);
                }else{
                    stationsBtn.setEnabled(enableStationsSelection);
                }
            }

        }));

        // The selected station is read once per resume and given to the ripple subscriber.
        final String stationId = new PlayerIntentHelper(getActivity()).getSelectedStationId();

        addSubscription(stationsObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                // On StreamPlayerActivity, fewer than two stations always hides the station
                // button.
                if(stations.size() < 2 && (getActivity().getClass().equals(StreamPlayerActivity.class))){
                    disableButton(stationsBtn);
                }
            }
        }));

        addSubscription(stationsObservable.subscribe(new RippleLayoutColorSubscriber(stationId, getListOfRippleLayout())));
    }

    @Override
    public void onPause(){
        super.onPause();
        helper.stopTrackingFacebookStatus();
    }

    /**
     * Menu becomes visible and enabled; login and logout are hidden and disabled.
     */
    public void useMenuButton(){
        enableButton(menuBtn);
        disableButton(loginBtn);
        disableButton(logoutBtn);
    }

    private void disableButton(ImageButton button){
        // INVISIBLE keeps the button's space in the layout.
        button.setVisibility(View.INVISIBLE);
        button.setEnabled(false);
    }

    private void enableButton(ImageButton button){
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
    }

    /**
     * Ignored before onCreateView, and a later content-and-station emission resets the button to
     * the argument flag.
     */
    public void setStationsSelectorEnabled(boolean isEnabled){
        if(stationsBtn != null)
            stationsBtn.setEnabled(isEnabled);
    }

    /**
     * Order is fixed: menu, login, logout, stations.
     */
    private List<MaterialRippleLayout> getListOfRippleLayout() {
        List<MaterialRippleLayout> rippleLayouts = new ArrayList<>();
        rippleLayouts.add(menuBtnRippleLayout);
        rippleLayouts.add(loginBtnRippleLayout);
        rippleLayouts.add(logoutBtnRippleLayout);
        rippleLayouts.add(stationsBtnRippleLayout);
        return  rippleLayouts;
    }
}
