/*
 * Runs the live-stream player screen by joining reactive streams from content-provider loaders,
 * the playback service client and button clicks, and turning them into view updates and activity
 * launches. onCreate looks up the floating buttons and builds the long-lived source observables
 * once. Each onResume combines stations, ad zones, player status, user profile and product into
 * one PlayerState for the selected station, then subscribes the play, stop, share, song, label and
 * ad handlers to it. Every subscription goes through addSubscription, and most chains move to the
 * main thread before they touch views. The DJ and programme shortcuts open a list or a detail
 * activity, depending on how many ids the selected station has.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func5;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.AdswizzObservable;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.utils.ShowtimeUtils;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.StringUtils;

/**
 * Helpers that are called here but not defined here, such as addSubscription, getServiceClient,
 * playbackTracker and the play and stop button observables, come from the superclass chain.
 */
public class StreamPlayerActivity extends PlayerActivity {


    private FloatingActionButton shareActionButton;
    /**
     * Rebuilt by subscribeToShareShortcutClick on every resume, so it always holds the chain for
     * the latest resume.
     */
    private Observable<PlayerState> shareShortcutObservable;
    /**
     * Each map is either empty or holds only the selected station's id, mapped to its DJ ids, and
     * the entry is there only when DJs are enabled for that station. Built by
     * toHasContentObservable.
     */
    private Observable<Map<String, List<String>>> hasDJsObservable;
    private Observable<Map<String, List<String>>> hasProgrammesObservable;
    private Observable<UserProfile> userProfileObservable;
    private Observable<Map<String, AdswizzZones>> adswizzZonesObservable;

    private Observable<View> djsShortcutObservable;
    private Observable<View> programmesShortcutObservable;

    private FloatingActionButton djsShortcut;
    private FloatingActionButton programmesShortcut;

    private FloatingActionButton shareShortcut;

    private FloatingActionMenu floatingActionsMenu;

    /**
     * Maps station id to its programmes. setupActiveProgrammeLabel uses it to find the programme
     * that is on air now.
     */
    private Observable<Map<String, List<Programme>>> programObservable;

    private Observable<AdswizzInfo> adswizzInfoObservable;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The findViewById lookups below run after the superclass setup, because they return views
        // only once a content view has been set.
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);

        djsShortcut = (FloatingActionButton) findViewById(R.id.djs_fab);
        programmesShortcut = (FloatingActionButton) findViewById(R.id.shows_fab);

        floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.menu2);

        shareActionButton = (FloatingActionButton) findViewById(R.id.share_fab_big);

        shareShortcut = (FloatingActionButton) findViewById(R.id.share_fab);

        this.getServiceClient().setNotificationAttributes(getLocalClassName(),
                getResources().getBoolean(R.bool.use_notification_buttons));

        // Must come after the button lookups above, because initObservables builds click streams
        // from djsShortcut and programmesShortcut and would otherwise get null views.
        initObservables();

    }

    @Override
    public int getLayoutId() {
        return R.layout.player_layout;
    }


    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        adswizzInfoObservable = this.getServiceClient().getAdwizzInfoObservable()
                .observeOn(AndroidSchedulers.mainThread());

        // distinct drops any zone map equal to one already emitted at any point in the stream, not
        // only consecutive repeats.
        adswizzZonesObservable = new AdswizzObservable(authority).create(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread()).distinct();

        // The loader yields profiles keyed by product id. After the map step, the NonNullFilter
        // drops emissions that have no entry for this product, so later stages wait until this
        // product has a profile.
        userProfileObservable=new UserProfileObservable(authority, this, productId)
                .create(this,getSupportLoaderManager())
                .map(new Func1<Map<String, UserProfile>, UserProfile>() {
                    @Override
                    public UserProfile call(Map<String, UserProfile> userProfileMap) {
                        return userProfileMap.get(productId);
                    }
                })
                .filter(new NonNullFilter());


        Observable<Map<String,List<String>>> djsObservable=new DJsObservable(authority).selectAllIds(this,getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Map<String,List<String>>> programmesObservable=new ProgrammesObservable(authority).selectAllIds(this,getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        // The has-content streams built below stay bound to the station id read here, while
        // onResume reads it again for the click handlers and the initial state.
        String stationId = new PlayerIntentHelper(this).getSelectedStationId();

        hasDJsObservable=toHasContentObservable("djs", djsObservable, stationId)
                .observeOn(AndroidSchedulers.mainThread());

        hasProgrammesObservable=toHasContentObservable("programmes", programmesObservable, stationId)
                .observeOn(AndroidSchedulers.mainThread());

        // These click streams are built once and reused; each onResume subscribes to them again
        // through subscribeToOptionMenuClicks.
        djsShortcutObservable = ObservableOps.clicks(djsShortcut).
                observeOn(AndroidSchedulers.mainThread());

        programmesShortcutObservable = ObservableOps.clicks(programmesShortcut).
                observeOn(AndroidSchedulers.mainThread());


        // Unlike the id streams above, this one is not moved to the main thread here;
        // setupActiveProgrammeLabel does that after combining.
        programObservable = new ProgrammesObservable(authority).create(this, getSupportLoaderManager());


    }



    /**
     * These observables are re-evaluated in onResume, so
     * restarts are caught
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read afresh on every resume, so the chains built below follow the currently selected
        // station.
        final String stationId = new PlayerIntentHelper(this).getSelectedStationId();

        final String productId = getResources().getString(R.string.product_id);
        // For example, an app_name of "Radio" gives the player id "Radio_android", which goes into
        // AdswizzParams.
        final String playerId = getResources().getString(R.string.app_name) + "_android";


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When a key is missing, the default is the string form of NaN, which Double.valueOf
        // parses back to NaN. A location that was never stored therefore reaches AdswizzParams as
        // NaN rather than 0.
        final double latitude = Double.valueOf(prefs.getString("shared_latitude", String.valueOf(Double.NaN)));
        final double longitude = Double.valueOf(prefs.getString("shared_longitude", String.valueOf(Double.NaN)));


       // Both calls run on every resume, and setupFloatingMenuColors adds a new subscription each
       // time.
       setupFloatingMenuVisibility(stationId);
       setupFloatingMenuColors();


        // The content maps hold at most one key, the current station, so each change of the
        // visibility state comes through.
        addSubscription(hasDJsObservable.distinctUntilChanged().subscribe(new SetVisibilityFromAssociatedContentSubscriber(djsShortcut)));
        addSubscription(hasProgrammesObservable.distinctUntilChanged().subscribe(new SetVisibilityFromAssociatedContentSubscriber(programmesShortcut)));

        //wire up the associated content clicks
        subscribeToOptionMenuClicks(
                hasDJsObservable,
                djsShortcutObservable,
                stationId,
                DJsDetailActivity.class,
                DJsActivity.class
        );

        subscribeToOptionMenuClicks(
                hasProgrammesObservable,
                programmesShortcutObservable,
                stationId,
                ProgrammesDetailActivity.class,
                ProgrammesActivity.class
        );

        //enable stations switcher if we have more than one station
        addSubscription(getStationsObservable().subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> stations) {
                // With one station, or none, the selector is turned off. It is turned on only for
                // two or more.
                if (stations.size()>1) {
                    setStationsSelector(true);
                } else {
                    setStationsSelector(false);
                }
            }
        }));

        //gather all the rest of the initial state for the player here
        Observable<PlayerState> initialStateObservable = Observable.combineLatest(
                getStationsObservable(),
                adswizzZonesObservable,
                getPlayerStatusObservable().distinct(),
                userProfileObservable,
                getProductObservable(),
                new Func5<List<Station>, Map<String, AdswizzZones>, MusicPlayerStatus, UserProfile, Product, PlayerState>() {
                    @Override
                    public PlayerState call(List<Station> stations, Map<String, AdswizzZones> stringAdswizzZonesMap, MusicPlayerStatus currentStatus, UserProfile profile, Product product) {
                        // Looks up the selected station by id. Only the first station with a
                        // matching id is used.
                        for (Station s : stations) {
                            if (s.getId().equals(stationId)) {
                                AdswizzParams params=new AdswizzParams(
                                        profile.getId(),
                                        stationId,
                                        profile.getGender(),
                                        profile.getDob(),
                                        product.getTags(),
                                        s.getLanguages(),
                                        true,
                                        playerId,
                                        latitude,
                                        longitude
                                );
                                // If the zone map has no entry for this station, Map.get yields
                                // null, and that null zones value is what goes into the
                                // AdswizzConfiguration.
                                return new PlayerState(s,new AdswizzConfiguration(stringAdswizzZonesMap.get(stationId),params),currentStatus);
                            }

                        }

                        // Null when the selected station is not in the list. The first(...)
                        // filter below then waits for a later list that contains it.
                        return null;
                    }
                }).first(new Func1<PlayerState, Boolean>() {
            @Override
            public Boolean call(PlayerState playerState) {
                return playerState!=null;
            }
        }).observeOn(AndroidSchedulers.mainThread());


        subscribeToShareShortcutClick(initialStateObservable);

        // Each emission carries the resolved PlayerState, which subscribeToPlayButtonClicks passes
        // to play(); the View itself is dropped.
        Observable<PlayerState> playButtonObservable=ObservableOps.mergeLatestWithClickstream(getPlayButtonObservable(), initialStateObservable).observeOn(AndroidSchedulers.mainThread());

        // Song updates are held back until the initial state has resolved. distinctUntilChanged
        // skips a song equal to the one just emitted, so the art and labels are not reloaded for
        // repeats.
        Observable<SongWithPlayerState> songChangeObservable = Observable.combineLatest(
                getServiceClient().getSongObservable().distinctUntilChanged(),
                initialStateObservable,
                new Func2<Song, PlayerState, SongWithPlayerState>() {
                    @Override
                    public SongWithPlayerState call(Song s, PlayerState state) {
                        return new SongWithPlayerState(s,state);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread());


        //set stop button behaviour
        addSubscription(
                getStopButtonObservable().
                        subscribe(new CrashlyticsLoggingSubscriber<View>() {
                            @Override
                            public void onNext(View view) {
                                // Tracks the stop and shows the spinner before asking the service
                                // to stop, so the spinner stays up until the player status
                                // changes.
                                playbackTracker.trackPlaybackStop();
                                showLoadingSpinner();
                                getServiceClient().stop();
                            }
                        })
        );



        // Subscribed before subscribeToInitialState, so the performClick that the initial-state
        // handler fires for autoplay already has a play handler waiting.
        subscribeToPlayButtonClicks(playButtonObservable, productId, stationId);


        subscribeToSongChanges(songChangeObservable);

        subscribeToInitialState(initialStateObservable);






        // Needs the per-resume initial state, because the label falls back to the station name
        // when no programme is active.
        setupActiveProgrammeLabel(stationId, initialStateObservable);

        subscribeToAdswizz();
    }



    private void setupActiveProgrammeLabel(String stationId, Observable<PlayerState> initialStateObservable) {
        //set up the active programme labels, checked again every minute
        Observable<String> activeProgrammeTextObservable=Observable.combineLatest(initialStateObservable,this.programObservable,
                Observable.interval(0, 1, TimeUnit.MINUTES),
                new Func3<PlayerState, Map<String, List<Programme>>, Long, String>() {
                    @Override
                    public String call(PlayerState state, Map<String, List<Programme>> programmeData, Long minute) {
                        // If the programme data has no entry for this station, the label shows the
                        // station name.
                        if (programmeData.containsKey(stationId)) {
                            List<Programme> prgList = programmeData.get(stationId);
                            // The first programme in list order that has an active showtime wins.
                            // For example, if programmes [A, B] are both on air, the label is "A".
                            for (Programme programme : prgList) {
                                for (Showtime showtime : programme.getShowtimes()) {
                                    // The current time is read when one of the two inputs
                                    // emits and once a minute.
                                    if (ShowtimeUtils.isActiveShowtime(new DateTime(), showtime)) {
                                        return programme.getName();
                                    }
                                }
                            }
                        }
                        return state.getStation().getName();

                    }
                }
        ).observeOn(AndroidSchedulers.mainThread());

        addSubscription(activeProgrammeTextObservable.subscribe(new ActiveProgrammeLabelUpdateSubscriber()));
    }



    private void setupFloatingMenuVisibility(String stationId) {

            // On every resume, the expandable menu is hidden and the large standalone share button
            // is shown in its place.
            floatingActionsMenu.setVisibility(View.GONE);
            shareActionButton.setVisibility(View.VISIBLE);

    }


    private void setupFloatingMenuColors() {
        // productWithStationsObs comes from the superclass and emits product and station pairs.
        // Each pair recolours the buttons again.
        addSubscription(productWithStationsObs
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
                    @Override
                    public void onNext(Tuple2<Product, Station> pair) {
                        Colour c = getPrimaryColor(pair.getA(), pair.getB());
                        // Color.rgb always produces a fully opaque colour, so any alpha in the
                        // Colour is ignored here.
                        int colorToSet = Color.rgb(c.getR(), c.getG(), c.getB());
                        shareActionButton.setColorNormal(colorToSet);
                        floatingActionsMenu.setMenuButtonColorNormal(colorToSet);
                        floatingActionsMenu.setIconAnimated(false);
                        floatingActionsMenu.setMenuButtonColorPressed(colorToSet);
                        shareActionButton.setColorPressed(colorToSet);
                        djsShortcut.setColorPressed(colorToSet);
                        shareShortcut.setColorPressed(colorToSet);
                        programmesShortcut.setColorPressed(colorToSet);
                        // The pressed colours above are set through the fields, while the normal
                        // colour of every button inside the menu is set here by walking the menu's
                        // children.
                        for (int index = 0; index < floatingActionsMenu.getChildCount(); index++) {
                            View view = floatingActionsMenu.getChildAt(index);
                            if (view != null && view instanceof FloatingActionButton) {
                                FloatingActionButton button = (FloatingActionButton) view;
                                button.setColorNormal(colorToSet);
                            }
                        }
                    }
                })
        );
    }


    private void subscribeToShareShortcutClick(Observable<PlayerState> initialStateObservable) {

        // Clicks from the small share shortcut and the large share button are merged, so either
        // one triggers the same handler.
        Observable<View> shareClickObservable = Observable.merge(
            ObservableOps.clicks(shareShortcut)
            .observeOn(AndroidSchedulers.mainThread()),
            ObservableOps.clicks(shareActionButton)
                    .observeOn(AndroidSchedulers.mainThread())
        );

        //set up the share shortcut
        shareShortcutObservable = ObservableOps.mergeLatestWithClickstream(shareClickObservable, initialStateObservable);

        addSubscription(shareShortcutObservable.subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
            @Override
            public void onNext(PlayerState state) {
                String title = getResources().getString(R.string.sharing_msg);
                // The track text is read from the label at click time. The shared message
                // therefore names whatever the label shows, which can be the station description
                // fallback.
                String desc = getResources().getString(R.string.sharing_song_msg_detail, getTrackLabel().getText().toString(), state.getStation().getName());

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                share.putExtra(Intent.EXTRA_TEXT, desc);

                // A chooser is shown, so the user always picks the target app, even if a default
                // is set.
                startActivity(Intent.createChooser(share, "Share via"));
            }
        }));


    }





    private void subscribeToOptionMenuClicks(
            Observable<Map<String,List<String>>> contentObs,
            Observable<View> clicksObservable,
            final String stationId,
            final Class<? extends FragmentActivity> detailActivity,
            final Class<? extends FragmentActivity> contentActivity) {

        // Each emission holds the clicked view and a content map; only the map is used.
        Observable<Tuple2<View, Map<String,List<String>>>> valueObservable= ObservableOps.mergeWithLatest(clicksObservable, contentObs);

        addSubscription(valueObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<View, Map<String, List<String>>>>() {
            @Override
            public void onNext(Tuple2<View,Map<String,List<String>>> tup) {
                Map<String,List<String>> items=tup.getB();

                // A missing or empty id list does nothing. More than one id opens the list
                // activity for the station. Exactly one id opens the detail activity for that id.
                // For example, [d1, d2] opens the list, and [d1] opens the detail for d1.
                if (items.containsKey(stationId) && !items.get(stationId).isEmpty()) {
                    if (items.get(stationId).size()>1) {
                        startNextActivity(contentActivity, stationId);
                    } else {
                        startNextActivity(detailActivity, items.get(stationId).get(0));
                    }
                }
            }

            private void startNextActivity(Class<? extends FragmentActivity> activity, String id) {
                Intent intent=new Intent(StreamPlayerActivity.this,activity);
                // The same extra key holds a station id for the list activity and a content id for
                // the detail activity.
                intent.putExtra("selected_item",id);
                startActivity(intent);
            }

        }));
    }


    private Observable<Map<String,List<String>>> toHasContentObservable(
            final String contentType,
            Observable<Map<String,List<String>>> contentObs,
            final String stationId) {

        // Recomputed whenever either the enabled-content map or the content map emits, but only
        // after both have emitted once.
        return  Observable.combineLatest(
                getEnabledContentObservable(),
                contentObs,
                new Func2<Map<String, Set<String>>, Map<String, List<String>>, Map<String,List<String>>>() {
                    @Override
                    public Map<String,List<String>> call(Map<String, Set<String>> enabledContent, Map<String,List<String>> content) {

                            // A fresh map is built each time, so distinctUntilChanged downstream
                            // compares by map equality. For example, enabled {s1: {"djs"}} and
                            // content {s1: [d1]} give {s1: [d1]} for "djs" and {} for
                            // "programmes".
                            Map<String, List<String>> contentIds=new HashMap<>();
                            if (
                                    enabledContent.containsKey(stationId) &&
                                            enabledContent.get(stationId).contains(contentType) &&
                                            content.containsKey(stationId)
                                    ) {
                                contentIds.put(stationId, content.get(stationId));
                            }

                            return contentIds;
                        }

                }

        );
    }



    private void subscribeToPlayButtonClicks(Observable<PlayerState> playButtonObservable, final String productId, final String stationId) {
        addSubscription(playButtonObservable.
                subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
                    @Override
                    public void onNext(PlayerState state) {

                        // Starts tracking, then shows the spinner, then starts the cancellation
                        // timeout, all before the play request is sent.
                        playbackTracker.trackPlaybackStart();

                        showLoadingSpinner();
                        // This "playStation" timeout is stopped in subscribeToSongChanges when a
                        // non-null song arrives.
                        StreamPlayerActivity.this.startCancellationTimeout("playStation");
                        showLoadingSpinner();
                        // Plays with the station and ad configuration that were captured when the
                        // initial state resolved.
                        getServiceClient().play(state.getStation(), state.getConfiguration());
                    }
                }));
    }





    private void subscribeToSongChanges(Observable<SongWithPlayerState> songChangeObservable) {
        addSubscription(songChangeObservable.
                subscribe(new CrashlyticsLoggingSubscriber<SongWithPlayerState>() {
                    @Override
                    public void onNext(SongWithPlayerState stateWithSong) {
                        Log.i("playeractivity", "got song");
                        Song song = stateWithSong.getSong();
                        PlayerState state = stateWithSong.getState();
                        // A non-null song always gets its artist and track shown. A null song
                        // means the station's logo, name and description are shown instead.
                        if (song != null) {
                            Log.i("playeractivity", "got non null song");
                            StreamPlayerActivity.this.stopCancellationTimeout();
                            //set song metadata
                            setSongMetadataText(song.getArtist(), song.getTrack());
                            if (song.getCoverUrl() != null && !song.getCoverUrl().isEmpty()) {
                                Log.i("playeractivity", "loading song album art");
                                // The placeholder image shows while Picasso loads the cover.
                                Picasso.with(StreamPlayerActivity.this).load(song.getCoverUrl()).placeholder(R.drawable.generic_img_albumart).into(getAlbumartImage());

                            } else {
                                Log.i("playeractivity", "loading station album art");
                                setAlbumartUsingStationLogo(state.getStation());
                                // The station's text stands in only for a song without artist and
                                // track.
                                if (StringUtils.IsNullOrEmpty(song.getArtist()) && StringUtils.IsNullOrEmpty(song.getTrack()))
                                    setSongMetadataText(state.getStation().getName(), state.getStation().getDescription());

                            }
                        } else {
                            // With no song at all, the station's identity fills both the image and
                            // the text labels.
                            Log.i("playeractivity", "loading station album art");
                            setAlbumartUsingStationLogo(state.getStation());
                            setSongMetadataText(state.getStation().getName(), state.getStation().getDescription());
                        }
                    }
                }));
    }




    private void subscribeToAdswizz() {
        // distinct suppresses any ad info equal to one emitted earlier, so the same ad window is
        // never opened twice while this subscription lasts.
        addSubscription(adswizzInfoObservable.distinct().subscribe(new AdswizzWindowSubscriber(this)));
    }


    private void subscribeToInitialState(Observable<PlayerState> initialStateObservable) {
        addSubscription(initialStateObservable.subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
            @Override
            public void onNext(PlayerState state) {


                // This status is the snapshot taken when the initial state resolved, not a live
                // value.
                MusicPlayerStatus nowPlaying = state.getCurrentStatus();
                Station selectedStation = state.getStation();


                Colour c = selectedStation.getColours().getPrimary();
                // SRC_ATOP keeps the spinner drawable's alpha and replaces its colour with the
                // station's primary colour.
                getLoadingSpinner().getIndeterminateDrawable().
                        setColorFilter(Color.rgb(c.getR(), c.getG(), c.getB()), PorterDuff.Mode.SRC_ATOP);

                // The alpha comes from an integer resource, which Color.argb expects in the range
                // 0 to 255.
                getPlayerMetadataView().setBackgroundColor(Color.argb(getResources().
                        getInteger(R.integer.titlebar_opacity), c.getR(), c.getG(), c.getB()));


                //auto-play the station if the station to play is different to the last
                //otherwise attach to the already-playing stream and display it
                if (!selectedStation.getId().equals(nowPlaying.getLastPlayedStationId())
                        ||
                        //also play if we were last playing a file
                        nowPlaying.getPlaybackType()== MusicPlayerStatus.PlaybackType.FILE) {
                    // For example, if the last station played was stream s1 and s1 is selected,
                    // there is no click. If s2 is selected instead, or s1 was last played as a
                    // file, the station plays.
                    Log.i("playeractivity", "autoplaying station");
                    // Autoplay sends a click through the play-button observable, so it takes the
                    // same path as a user tap, including tracking and the timeout.
                    getPlayButton().performClick();

                }

            }
        }));
    }









    private void setAlbumartUsingStationLogo(Station station) {
        // If the station is null or no logo matches, the current album art is left unchanged.
        if (station != null) {
            ImageFinder finder = new ImageFinder(station.getLogos());
            // The logo is chosen for the view's current size. Before the view is laid out, both
            // dimensions are 0.
            Image img = finder.findImage(getAlbumartImage().getWidth(), getAlbumartImage().getHeight());

            if (img != null) {
                Picasso.with(this).load(img.getUrl().toString()).placeholder(R.drawable.generic_img_albumart).into(getAlbumartImage());
            }
        }
    }



    private void setSongMetadataText(String artist, String track) {
        // The track label set here is also what the share handler reads when it builds its
        // message.
        getArtistLabel().setText(artist);
        getTrackLabel().setText(track);
    }



    /**
     * Fixed snapshot of the selected station, its ad configuration and the player status at the
     * time the initial state resolved.
     */
    public class PlayerState {
        private final Station station;
        private final AdswizzConfiguration configuration;
        private final MusicPlayerStatus currentStatus;

        /**
         * configuration may carry null zones when the zone map had no entry for the station.
         */
        public PlayerState(Station station, AdswizzConfiguration configuration, MusicPlayerStatus currentStatus) {
            this.station = station;
            this.configuration = configuration;
            this.currentStatus = currentStatus;
        }

        public Station getStation() {
            return this.station;
        }

        public AdswizzConfiguration getConfiguration() {
            return configuration;
        }

        public MusicPlayerStatus getCurrentStatus() {
            return currentStatus;
        }
    }


    /**
     * Pairs the latest song with the resolved state. The song may be null, and
     * subscribeToSongChanges handles that case.
     */
    private class SongWithPlayerState  {
        private Song song;
        private PlayerState state;

        public SongWithPlayerState(Song song, PlayerState state) {
            this.song = song;
            this.state = state;
        }

        public Song getSong() {
            return song;
        }

        public PlayerState getState() {
            return state;
        }
    }


    private class ActiveProgrammeLabelUpdateSubscriber extends CrashlyticsLoggingSubscriber<String> {
        @Override
        public void onNext(String labelText) {
            // The text is prefixed with a single space before it is shown.
            getActiveProgrammeLabel().setText(" "+labelText);
        }
    }
}
