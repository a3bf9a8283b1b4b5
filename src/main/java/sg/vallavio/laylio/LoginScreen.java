/*
 * Runs the app's start-up and login screen: it records the launch, turns on background sync and
 * push registration, saves the last known location, and watches product, station, user-profile and
 * ad-zone data served by the content provider at the configured authority. onCreate finds the
 * views before it builds the observables, because the click streams wrap the skip button and the
 * privacy label. onResume subscribes the screen's logic. Picasso callbacks signal when the
 * background and logo are ready, and those signals reveal the login layout. A click on the skip
 * button, whether real or from performClick, is combined with station and ad configuration. The
 * result either plays a splash video ad first or goes straight to the player or the station list.
 * Facebook login is optional and, when it succeeds, fills the stored user profile from the Graph
 * "me" request.
 */
package sg.vallavio.laylio;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.sync.AppStateSyncService;
import sg.vallavio.laylio.sync.ManualSyncService;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.laylio.utils.VersionUtils;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.StringUtils;

public class LoginScreen extends FragmentActivityWithSubscriptions {
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    /**
     * Map of stored user profiles. The code only ever reads the entry keyed by productId, and
     * whether that key exists decides between creating a default profile and updating it from
     * Facebook.
     */
    private Observable<Map<String,UserProfile>> userProfileObservable;
    private Observable<Map<String, AdswizzZones>> adswizzZonesObservable;

    private Button skipLoginButton;
    private ImageView appLogo;
    private ImageView backgroundImage;
    private View loginView;
    private RelativeLayout loginLayout;
    private MaterialRippleLayout loginRippleLayout;
    private MaterialRippleLayout skipRippleLayout;
    private View fbLoginBtn;
    private TextView fbloginAndOutText;
    /**
     * Created only in initFacebook, so it stays null when use_facebook is false; onPause checks
     * for that null.
     */
    private AccessTokenTracker accessTokenTracker;
    /**
     * Created in onCreate whatever the Facebook flag is, because onActivityResult always forwards
     * to it.
     */
    private CallbackManager callbackManager;
    private AdvertisingIdHelper adHelper;
    private LocationManager locationManager;
    private ProgressBar loadingCircle;
    private ProgressBar splashVideoLoadingCircle;
    /**
     * Read from resources once. It keys the product and station queries and the user profile
     * entry.
     */
    private String productId;
    private String authority;
    /**
     * Station chosen earlier, read from PlayerIntentHelper at creation. getNextActivityIntent uses
     * it to decide whether to open the player directly.
     */
    private String stationId;

    private TextView privacyPolicyLbl;
    private Observable<View> privacyPolicyLblClickObservable;

    private RelativeLayout splashVideoFrame;
    private VideoView splashAdVideoView;
    private SplashVideoAdsPlayer videoAdsPlayer;
    /**
     * Set when a splash ad reports CLICKED. The next time the next-action subscriber runs, it
     * resumes the current ad instead of requesting a new one, then clears the flag.
     */
    private boolean wasPlayingVideoAds;

    private boolean useFacebook;
    private Observable<View> nextActivityClickObservable;
    /**
     * Set by the Facebook login callback. onResume then treats the login as done and moves on
     * without another tap.
     */
    private boolean facebookSuccess;
    /**
     * Gets one signal from the background image's Picasso callback and is then completed. It only
     * pairs with the logo signal inside the zip set up in onResume.
     */
    private PublishSubject<String> bgImageReadySubject;
    private PublishSubject<String> logoReadySubject;
    /**
     * Starts with false, so combineLatest in onResume has a value from it at once; the login
     * layout is revealed only when true arrives after both images report.
     */
    private BehaviorSubject<Boolean> imagesReadySubject;

    /**
     * Request code passed to the Play services error dialog, so that dialog's result can be told
     * apart from Facebook results in onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * True unless the activity was started with the action "manual_login". A manual login start
     * therefore hides the skip button and does not auto-advance for an existing Facebook session.
     */
    private boolean isSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the application start each time this activity is created.
        new Tracker(this).trackApplicationStart();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        useFacebook = getResources().getBoolean(R.bool.use_facebook);
        stationId = new PlayerIntentHelper(this).getSelectedStationId();
        productId = getResources().getString(R.string.product_id);
        authority = getResources().getString(R.string.contentprovider_authority);
        isSplash = !"manual_login".equals(getIntent().getAction());

        // Initialises the Facebook SDK before the CallbackManager, AccessTokenTracker and
        // LoginManager are used further down in onCreate.
        FacebookSdk.sdkInitialize(getApplicationContext());

        UserAccountsHelper accountsHelper = new UserAccountsHelper();
        accountsHelper.printFacebookKeyHash(this);

        // The layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.login_screen_layout);
        initViews();

        // Chooses the button label from the current Facebook session state when the screen opens.
        if (FacebookHelper.isLoggedInWithFacebook()){
            fbloginAndOutText.setText(getResources().getString(R.string.logout_text));
        } else {
            fbloginAndOutText.setText(getResources().getString(R.string.login_text));
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout when Facebook is
        // disabled.
        if (useFacebook) {
            fbLoginBtn.setVisibility(View.VISIBLE);
        } else {
            fbLoginBtn.setVisibility(View.INVISIBLE);
        }

        // The string resource holds markup, which Html.fromHtml renders as styled text in the
        // label.
        privacyPolicyLbl.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_label)));

        callbackManager = CallbackManager.Factory.create();

        // Must run after initViews: the click observables wrap skipLoginButton and
        // privacyPolicyLbl, which would still be null before it.
        initObservables();

        // The skip button stays visible only on a splash start with Facebook enabled and no
        // session. In every other case it is hidden, yet performClick still drives it from code.
        if(isSplash && useFacebook && !FacebookHelper.isLoggedInWithFacebook()) {
            // not yet logged in and facebook is enabled => fb button
        } else {
            skipLoginButton.setVisibility(View.INVISIBLE);
        }

        // Sync setup runs on every creation; re-adding an existing account is harmless, and the
        // sync settings are applied again.
        initSync();

        if (useFacebook) {
            initFacebook();
        }

        // Push registration starts only when Play services report success; checkPlayServices may
        // instead show a dialog or finish the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, GcmRegistrationIntentService.class);
            startService(intent);
        }

        // Must exist before onResume, where createDefaultUserProfileWithAdId subscribes to its ad
        // id observable.
        adHelper = new AdvertisingIdHelper(this);

        // The permission request is asynchronous. On a first launch storeCurrentLocationToPref
        // therefore finds no permission and saves nothing, and onResume falls back to NaN
        // coordinates.
        requestLocationPermission();
        storeCurrentLocationToPref();
        startApplicationStateMonitoring();

        // Built once per activity instance, so a paused ad can be resumed on a later onResume
        // instead of being recreated.
        videoAdsPlayer = new SplashVideoAdsPlayer(splashAdVideoView);
    }

    private void initViews() {
        loginView = findViewById(R.id.login_screen);
        backgroundImage = (ImageView) findViewById(R.id.loading_screen__img_bg);
        appLogo = (ImageView) findViewById(R.id.img__app_logo);
        loadingCircle = (ProgressBar) findViewById(R.id.progressBar);
        // Initial state: the spinner shows and the login layout stays hidden until the images or
        // the product arrive.
        loadingCircle.setVisibility(View.VISIBLE);
        loginLayout = (RelativeLayout) findViewById(R.id.layout__fblogin);
        loginLayout.setVisibility(View.GONE);
        fbLoginBtn = findViewById(R.id.fblogin_view);
        loginRippleLayout = (MaterialRippleLayout)findViewById(R.id.ripple_fb_layout);
        skipLoginButton = (Button) findViewById(R.id.img__btn_skiplogin);
        skipRippleLayout = (MaterialRippleLayout) findViewById(R.id.skip_login_ripple_layout);
        fbloginAndOutText = (TextView) findViewById(R.id.login_logout_text);
        privacyPolicyLbl = (TextView) findViewById(R.id.privacy_policy_lbl);

        splashVideoFrame = (RelativeLayout) findViewById(R.id.splash_video_frame);
        splashAdVideoView = (VideoView) findViewById(R.id.splash_video);
        splashVideoLoadingCircle = (ProgressBar) findViewById(R.id.splash_video_loading_circle);
    }

    private void initObservables() {
        // Each observable is backed by a loader on the support loader manager and queries the
        // content provider by the product id.
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        adswizzZonesObservable = new AdswizzObservable(authority).create(this, getSupportLoaderManager());
        userProfileObservable = new UserProfileObservable(authority, this, productId).create(this, getSupportLoaderManager());

        // Every click on the skip button, including performClick calls from the token tracker and
        // from onResume, becomes an emission here that triggers navigation.
        nextActivityClickObservable = ObservableOps.clicks(skipLoginButton);
        privacyPolicyLblClickObservable = ObservableOps.clicks(privacyPolicyLbl);

        bgImageReadySubject = PublishSubject.create();
        logoReadySubject = PublishSubject.create();
        // BehaviorSubject seeded with false, so late subscribers get the current readiness at
        // once.
        imagesReadySubject = BehaviorSubject.create(false);
    }

    // --- begin gcm stuff --- //

    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A user-resolvable error shows the Play services dialog
        // and returns false. Any other error logs, finishes the activity and also returns false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("XXX", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    // ---- end gcm stuff ---- //

    private void initSync() {
        // initialize/create account to trigger background sync
        Account account = new Account(
                getResources().getString(R.string.sync_account_name),
                getResources().getString(R.string.sync_account_type));

        // addAccountExplicitly returns false if the account already exists. The sync settings
        // below are applied either way, so repeat launches keep sync enabled.
        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(account, null, null);
        // Automatic sync and a syncable state of 1 are both needed for the periodic sync
        // registered next to run for this authority.
        ContentResolver.setSyncAutomatically(account, authority, true);
        ContentResolver.setIsSyncable(account, authority, 1);

        // setup periodical background sync
        ContentResolver.addPeriodicSync(
                account, authority, Bundle.EMPTY,
                getResources().getInteger(R.integer.sync_interval_in_seconds));

        // setup immediately trigger sync
        Intent manualSyncIntent = new Intent(this, ManualSyncService.class);
        // The "manual_sync" action asks ManualSyncService for one sync right away, without waiting
        // for the first periodic interval.
        manualSyncIntent.setAction("manual_sync");
        startService(manualSyncIntent);
    }

    private void startApplicationStateMonitoring() {
        // setup service to watch application states and trigger sync when appropriate
        Intent intentState = new Intent(this, AppStateSyncService.class);
        // Passes the authority, the sync account's name and type, and the maintain-process flag as
        // extras under these keys, so the state service can request syncs for the same account
        // this activity registered.
        intentState.putExtra("sync.authority.contentproviders", authority);
        intentState.putExtra("sync.account.name",
                getResources().getString(R.string.sync_account_name));
        intentState.putExtra("sync.account.type",
                getResources().getString(R.string.sync_account_type));
        intentState.putExtra("sync.maintain.process",
                getResources().getBoolean(R.bool.maintain_sync_process));
        startService(intentState);
    }

    private void initFacebook() {
        // Any change of the current access token, whether login or logout, simulates a tap on the
        // skip button. That feeds nextActivityClickObservable and so moves the flow on to the next
        // screen.
        accessTokenTracker = new AccessTokenTracker(){
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                // move on to the next screen whenever the login state changes
                skipLoginButton.performClick();
            }
        };

        // Tracking begins here and is stopped in onPause.
        accessTokenTracker.startTracking();

        // On success the profile update is started and the flag is set that onResume reads to
        // auto-advance; a cancel does nothing, and an error is only logged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LoginScreen.this.updateUserProfile();
                        facebookSuccess = true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("ErrorMeg", error.getMessage());
                    }
                });

        // Toggles the session. With a session the click logs out. Without one it starts a login
        // that asks for the user_birthday permission, whose birthday field updateUserProfile later
        // parses.
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FacebookHelper.isLoggedInWithFacebook()) {
                    fbloginAndOutText.setText(getResources().getString(R.string.logout_text));

                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(LoginScreen.this, Arrays.asList("user_birthday"));
                    fbloginAndOutText.setText(getResources().getString(R.string.login_text));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what makes the Facebook login flow call the FacebookCallback
        // registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Combines the latest profile map with the advertising id. When no profile exists under
     * productId, it builds a new UserProfile from the ad id. For example, an empty map and ad id
     * "abc" produce UserProfile("abc"), which is stored under productId. When the key is present
     * the function returns null, NonNullFilter drops it, and nothing is written.
     */
    private void createDefaultUserProfileWithAdId() {
        // initialize a default user profile with ad string id
        Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
        final ContentProviderHelper<UserProfile> helper =
                new ContentProviderHelper<>(getContentResolver(), userProfileUri, new UserProfileJsonMarshaller());

        addSubscription(
                Observable.combineLatest(userProfileObservable, adHelper.getAdIdObservable(),
                        new Func2<Map<String, UserProfile>, String, UserProfile>() {
                            @Override
                            public UserProfile call(Map<String, UserProfile> userProfileMap, String s) {
                                if (!userProfileMap.containsKey(productId)) {
                                    return new UserProfile(s);
                                } else {
                                    return null;
                                }
                            }
                        })
                        .filter(new NonNullFilter())
                        .subscribe(new CrashlyticsLoggingSubscriber<UserProfile>() {
                            @Override
                            public void onNext(UserProfile t) {
                                helper.store(productId, t);
                            }
                        }));
    }

    /**
     * Subscribes to the profile map and acts only when a profile exists under productId. It then
     * sends the Graph "me" request, and the reply is turned into a new profile that keeps the
     * existing id.
     */
    private void updateUserProfile() {
        // update user profile with the facebook profile data
        addSubscription(userProfileObservable.subscribe(new CrashlyticsLoggingSubscriber<Map<String, UserProfile>>() {
            @Override
            public void onNext(final Map<String, UserProfile> profiles) {
                if (profiles.containsKey(productId)) {
                    // make sure we have an existing default user profile to prevent null user ids downstream
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                            // A null default for the birthday lets the empty check skip parsing
                            // when the field is absent. The other optString calls return an empty
                            // string for missing fields.
                            String dob = jsonObject.optString("birthday", null);
                            String firstName = jsonObject.optString("first_name");
                            String lastName = jsonObject.optString("last_name");
                            String genderStr = jsonObject.optString("gender");
                            UserProfile.Gender gender = null;
                            LocalDate birthday = null;

                            try {
                                // Expects month/day/year. A birthday string that holds only a
                                // year, or any other shape, throws; the exception is caught and
                                // birthday stays null.
                                DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");
                                if (!StringUtils.IsNullOrEmpty(dob)) {
                                    birthday = dtf.parseLocalDate(dob);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!StringUtils.IsNullOrEmpty(genderStr)) {
                                // Upper-casing makes the match case-insensitive, so "male" gives
                                // MALE, any other non-empty value gives UNKNOWN, and an empty
                                // value leaves gender null.
                                switch (genderStr.toUpperCase()) {
                                    case "MALE":
                                        gender = UserProfile.Gender.MALE;
                                        break;
                                    case "FEMALE":
                                        gender = UserProfile.Gender.FEMALE;
                                        break;
                                    default:
                                        gender = UserProfile.Gender.UNKNOWN;
                                        break;
                                }
                            } else {
                                Log.i("XXX", "Gender null");
                            }

                            // Present because of the containsKey check on this same map. Reusing
                            // its id keeps the user id stable when the Facebook data replaces the
                            // stored fields.
                            UserProfile currentProfile = profiles.get(productId);
                            UserProfile userProfile = new UserProfile(
                                    currentProfile.getId(),
                                    firstName,
                                    lastName,
                                    gender,
                                    birthday);

                            final Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
                            final ContentProviderHelper<UserProfile> helper =
                                    new ContentProviderHelper<>(getContentResolver(), userProfileUri, new UserProfileJsonMarshaller());

                            // Writes to the same productId key as the default profile, replacing
                            // it with the Facebook-filled one.
                            helper.store(productId, userProfile);
                        }
                    });
                    // Runs off the main thread; the callback above does the parsing and the
                    // storing when the reply arrives.
                    request.executeAsync();
                }
            }
        }));
    }

    @Override
    public void onResume() {
        // All of the screen's reactive logic is subscribed here, on each resume.
        super.onResume();

        // Shows a dialog if no network is active, but still goes on with the subscriptions below.
        promptForInternetSettingsIfNecessary();
        createDefaultUserProfileWithAdId();
        // For example, an app_name of "Radio" gives the player id "Radio_android", which is passed
        // on to the ad configuration.
        String playerId = getResources().getString(R.string.app_name) + "_android";

        // zip emits only after both the background and the logo have reported, whether success or
        // error. The 500 ms delay then pushes true into imagesReadySubject. This subscription is
        // made before the product subscription below, so the PublishSubjects already have a
        // subscriber when Picasso calls back.
        addSubscription(
                Observable
                        .zip(bgImageReadySubject, logoReadySubject, new Func2<String, String, String>() {
                            @Override
                            public String call(String s, String s2) {
                                return s + s2;
                            }
                        })
                        .delay(500, TimeUnit.MILLISECONDS)
                        .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        imagesReadySubject.onNext(true);
                    }
                }));

        // Only a true value reveals the login; the seeded false is ignored here.
        addSubscription(imagesReadySubject.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                if (b) {
                    loadingCircle.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                }
            }
        }));

        // Colours the login and skip ripple layouts from the station data and the selected station
        // id.
        addSubscription(stationsObservable.subscribe(new RippleLayoutColorSubscriber(stationId, getListOfRippleLayout())));

        // Receives the stations and the ad configuration once a click has happened. With ad zones,
        // it plays a splash ad and launches the next activity when the ad stream completes or
        // fails. Without zones, it launches the next activity at once.
        final CrashlyticsLoggingSubscriber<Tuple2<List<Station>,AdswizzConfiguration>> nextActionReadySubscriber =
            new CrashlyticsLoggingSubscriber<Tuple2<List<Station>, AdswizzConfiguration>>() {
                @Override
                public void onError(Throwable e) {
                    Log.i("xxx", e.getMessage());
                }

                @Override
                public void onNext(Tuple2<List<Station>, AdswizzConfiguration> tuple) {
                    final List<Station> stations = tuple.getA();
                    final AdswizzConfiguration conf = tuple.getB();

                    if (conf.getZones() != null) {
                        final SplashVideoAdsManager adsManager = new SplashVideoAdsManager(
                                getApplicationContext(),
                                conf, splashVideoFrame, videoAdsPlayer);

                        adsManager.getSplashVideoAdEventsObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<AdEvent>() {
                                    @Override
                                    public void onCompleted() {
                                        launchNextActivity(stations);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        launchNextActivity(stations);
                                    }

                                    @Override
                                    public void onNext(AdEvent adEvent) {
                                        // LOADED swaps the login view for the video frame, and
                                        // STARTED hides the video spinner. CLICKED only marks the
                                        // ad as interrupted, so a later resume continues it.
                                        switch (adEvent.getType()) {
                                            case STARTED:
                                                splashVideoLoadingCircle.setVisibility(View.GONE);
                                                break;
                                            case LOADED:
                                                loginView.setVisibility(View.GONE);
                                                splashVideoFrame.setVisibility(View.VISIBLE);
                                                break;
                                            case CLICKED:
                                                wasPlayingVideoAds = true;
                                                break;
                                        }
                                    }
                                });

                        // After returning from an ad click, the existing player resumes. Otherwise
                        // new ads are requested and the video spinner is shown until STARTED.
                        if (wasPlayingVideoAds) {
                            videoAdsPlayer.resumeAd();
                            wasPlayingVideoAds = false;
                        } else {
                            adsManager.requestAds();
                            splashVideoLoadingCircle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        launchNextActivity(stations);
                    }
                }
            };

        // Coordinates are stored as strings by storeCurrentLocationToPref. A missing key falls
        // back to "NaN", so for example no stored location gives NaN for both values.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        double latitude = Double.valueOf(sharedPreferences.
                getString("shared_latitude", String.valueOf(Double.NaN)));
        double longitude = Double.valueOf(sharedPreferences.
                getString("shared_longitude", String.valueOf(Double.NaN)));

        // Emits the configuration tuple once all three sources have emitted and again whenever any
        // of them changes. The Boolean and the View are ignored, and because imagesReadySubject
        // starts with false, readiness does not hold it back. In practice it waits for a click and
        // for the station and ad data.
        Observable<Tuple2<List<Station>, AdswizzConfiguration>> configurationReadyObservable =
                Observable.combineLatest(
                        imagesReadySubject,
                        nextActivityClickObservable,
                        ObservableOps.toStationsWithAdswizz(
                                this,
                                productId,
                                stationId,
                                playerId,
                                latitude,
                                longitude,
                                productObservable,
                                stationsObservable,
                                userProfileObservable,
                                adswizzZonesObservable),
                        new Func3<Boolean, View, Tuple2<List<Station>, AdswizzConfiguration>, Tuple2<List<Station>, AdswizzConfiguration>>() {
                            @Override
                            public Tuple2<List<Station>, AdswizzConfiguration> call(
                                    Boolean isReady,
                                    View v,
                                    Tuple2<List<Station>, AdswizzConfiguration> tup) {
                                return tup;
                            }
                        });

        // Joins the click stream with the configuration stream in ObservableOps and sends the
        // result to the next-action subscriber.
        addSubscription(ObservableOps.mergeLatestWithClickstream(nextActivityClickObservable, configurationReadyObservable)
                .subscribe(nextActionReadySubscriber));

        // --- begin observables/subscriptions dependent on the product object
        final CrashlyticsLoggingSubscriber<Product> productSubscriber = new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                if (product != null) {
                    loadingCircle.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);

                    // set up background image
                    Image image = new ImageFinder(product.getBackgroundImages()).findImage(
                            backgroundImage.getWidth(),
                            backgroundImage.getHeight());

                    if (image != null) {
                        Picasso.with(LoginScreen.this.getApplicationContext())
                                .load(image.getUrl().toString())
                                .into(backgroundImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Success and error both count as ready, so a failed
                                        // download never blocks the zip. Completing ends this
                                        // subject after its one signal.
                                        bgImageReadySubject.onNext("bg ready");
                                        bgImageReadySubject.onCompleted();
                                    }

                                    @Override
                                    public void onError() {
                                        bgImageReadySubject.onNext("bg error");
                                        bgImageReadySubject.onCompleted();
                                    }
                                });
                    }

                    // set up logo
                    Image logo = new ImageFinder(product.getLogos()).findImage(500, 500);
                    if (logo != null) {
                        Picasso.with(LoginScreen.this.getApplicationContext())
                                .load(logo.getUrl().toString())
                                .into(appLogo, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        logoReadySubject.onNext("logo ready");
                                    }

                                    @Override
                                    public void onError() {
                                        logoReadySubject.onNext("logo error");
                                    }
                                });
                    }
                }
            }
        };

        // Results are observed on the main thread because the subscriber changes views and starts
        // Picasso loads.
        addSubscription(productObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productSubscriber));
        // --- end observables/subscriptions dependent on the product object

        // show privacy policy on click if supplied
        addSubscription(Observable
                .combineLatest(privacyPolicyLblClickObservable, productObservable, new Func2<View, Product, Product>() {
                    @Override
                    public Product call(View view, Product product) {
                        return product;
                    }
                })
                .subscribe(new CrashlyticsLoggingSubscriber<Product>() {
                    @Override
                    public void onNext(Product product) {
                        // The policy string is passed to WebViewActivity as "selected_item"; if
                        // the product has none, clicks do nothing.
                        if (product.getPrivacyPolicyString() != null) {
                            Intent intent = new Intent(LoginScreen.this, WebViewActivity.class);
                            intent.putExtra("selected_item", product.getPrivacyPolicyString());

                            startActivity(intent);
                        }
                    }
                }));

        // show privacy policy label on product load
        addSubscription(productObservable.subscribe(new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                // The label becomes visible only when the product carries a privacy policy.
                if (product.getPrivacyPolicyString() != null) {
                    privacyPolicyLbl.setVisibility(View.VISIBLE);
                }

                try {
                    // Compares the installed version name with the product's minimum for the
                    // "android" key. If the app is too old, it shows a dialog that cannot be
                    // cancelled.
                    String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    if (!VersionUtils.isVersionSupported(currentVersion,
                            product.getConfiguration().getMinSupportedVersion().get("android"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this);

                        builder.setCancelable(false);
                        builder.setMessage(R.string.update_app_message);

                        builder.setOnCancelListener(null);
                        builder.setPositiveButton(R.string.update_app_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                // Tries the store app's market scheme first. If no activity
                                // handles it, ActivityNotFoundException falls back to the store's
                                // web page.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        builder.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("LoginScreen", e.getMessage());
                }
            }
        }));

        // Auto-advance happens when Facebook login just succeeded, when Facebook is disabled, or
        // on a splash start with an existing session. For example, with use_facebook false every
        // resume hides both buttons and clicks skip, so navigation waits only for the station and
        // ad data.
        if (facebookSuccess || !useFacebook || (FacebookHelper.isLoggedInWithFacebook() && isSplash)) {
            fbLoginBtn.setVisibility(View.INVISIBLE);
            skipLoginButton.setVisibility(View.INVISIBLE);
            skipLoginButton.performClick();
        }
    }

    /**
     * One station selects it and opens the player intent from PlayerIntentHelper. With several
     * stations, a match for stationId opens StreamPlayerActivity and no match opens
     * StationsListActivity, both with FLAG_ACTIVITY_CLEAR_TOP. An empty list has no match, so it
     * goes to the station list.
     */
    private Intent getNextActivityIntent(List<Station> stations) {
        Intent intent;
        if (stations.size() == 1) {
            PlayerIntentHelper helper = new PlayerIntentHelper(LoginScreen.this);
            helper.setSelectedStation(stations.get(0).getId());
            intent = helper.getPlayerIntent();
        } else {
            if (selectedStationFound(stationId, stations)) {
                intent = new Intent(LoginScreen.this, StreamPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(LoginScreen.this, StationsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }

    private void launchNextActivity(List<Station> stations) {
        // finish() removes the login screen, so Back from the next screen does not return here.
        startActivity(getNextActivityIntent(stations));
        finish();
    }

    /**
     * Linear scan comparing ids with equals. A null id never matches a non-null station id.
     */
    private boolean selectedStationFound(String id, List<Station> stations) {
        for (Station s : stations) {
            if (s.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when Facebook is disabled, because initFacebook never ran.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    private void promptForInternetSettingsIfNecessary() {
        if (!isConnectToInternet()) {
            showNoConnectAlert();
        }
    }

    private boolean isConnectToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network counts as connected; actual reachability is not checked.
        return activeNetwork != null;
    }

    private void showNoConnectAlert() {
        // The positive button re-checks the network: if still offline it opens system settings,
        // otherwise it closes the dialog. The negative button finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_connection_alert_title)
                .setMessage(R.string.alert_check_setting_msg)
                .setPositiveButton(R.string.alert_check_setting_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isConnectToInternet()) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void requestLocationPermission() {
        // Runtime permission checks exist only from API 23. The toast and request happen only when
        // the permission is missing and no rationale is due; if a rationale is due, nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, getResources().getString(R.string.location_request_explanation), Toast.LENGTH_LONG).show();
                // The request code must match the case in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        Constants.PERMISSION_REQUEST_FINE_LOCATION);
            }
        }
    }

    private boolean isLocationServiceAvailable() {
        // Only the network location provider is checked, the same provider
        // storeCurrentLocationToPref reads.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.PERMISSION_REQUEST_FINE_LOCATION:
                // The alert is shown only when the permission was just granted but the network
                // provider is disabled, since no location could be read then.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        !isLocationServiceAvailable()) {
                    showLocationNotAvailableAlert();
                }
                break;
        }
    }

    @SuppressWarnings("ResourceType")
    private void storeCurrentLocationToPref() {
        // Reads the last known network fix without waiting for a new one. A null fix leaves any
        // previously stored coordinates in place.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Each value is written with its own apply on the shared editor. The coordinates
                // are kept as strings, which onResume parses back with Double.valueOf.
                editor.putString("shared_latitude",
                        String.valueOf(location.getLatitude())).apply();
                editor.putString("shared_longitude",
                        String.valueOf(location.getLongitude())).apply();
            }
        }
    }

    private void showLocationNotAvailableAlert() {
        // Same pattern as the connectivity alert, but the negative button only dismisses, so the
        // screen carries on without location.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.location_request_alert_title))
                .setMessage(getResources().getString(R.string.alert_check_setting_msg))
                .setPositiveButton(R.string.alert_check_setting_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isLocationServiceAvailable()){
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Both ripple layouts go to RippleLayoutColorSubscriber, which colours them from station data.
     */
    private List<MaterialRippleLayout> getListOfRippleLayout() {
        List<MaterialRippleLayout> rippleLayouts = new ArrayList<>();
        rippleLayouts.add(loginRippleLayout);
        rippleLayouts.add(skipRippleLayout);
        return rippleLayouts;
    }
}
