/*
 * Base screen for the audio players: subclasses supply the layout through getLayoutId, and this
 * class wires its views to the radio service client and the product and station configuration.
 * onCreate looks up the views and then builds observables from them, each delivering on the main
 * thread. onResume subscribes to player status and station data and connects the service client,
 * and onPause disconnects it. Player status decides which one of play button, stop button or
 * loading spinner is shown. startCancellationTimeout lets a subclass fall back to the play button
 * when no playing status arrives within ten seconds.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.ObservableOps;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.tracking.Tracker;
import sg.vallavio.service.RadioactiveServiceClient;

public abstract class PlayerActivity extends TopPanelAndSideMenuFragmentActivity
{
    /**
     * Created in onCreate with this activity; protected so subclasses can record their own
     * playback events.
     */
    protected Tracker playbackTracker;

    private RadioactiveServiceClient serviceClient;

    private Observable<MusicPlayerStatus> playerStatusObservable;
    private Observable<Product> productObservable;
    private Observable<View> shareButtonObservable;
    private Observable<View> playButtonObservable;
    private Observable<View> stopButtonObservable;
    private Observable<List<Station>> stationsObservable;

    private ImageView albumartImage;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ProgressBar loadingSpinner;
    private TextView trackLabel;
    private TextView artistLabel;
    private TextView activeProgrammeLabel;
    private View playerMetadataView;
    private MaterialRippleLayout stopBtnRippleLayout;
    private MaterialRippleLayout playBtnRippleLayout;

    /**
     * Each label pushed here by startCancellationTimeout comes out ten seconds later through
     * cancellationObservable; cancellationSubscription holds the single pending timeout so it can
     * be dropped.
     */
    private PublishSubject<String> cancellationSubject;
    private Observable<String> cancellationObservable;
    private Subscription cancellationSubscription;


    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        this.playbackTracker = new Tracker(this);
        setContentView(getLayoutId());
        serviceClient = RadioactiveServiceClient.getInstance();
        cancellationSubject = PublishSubject.create();
        // initViews must run before initObservables, because the click observables are built from
        // the play and stop buttons it looks up.
        initViews();
        initObservables();
        initTopPanelAndSideMenu();
        this.setBackgroundImageAndColor(productObservable, stationsObservable, backgroundImage);
    }

    private void initObservables()
    {
        final String authority = getResources().getString(R.string.contentprovider_authority);
        final String productId = getResources().getString(R.string.product_id);
        this.productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        this.stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        this.stopButtonObservable = ObservableOps.clicks(stopButton).observeOn(AndroidSchedulers.mainThread());
        this.playButtonObservable = ObservableOps.clicks(playButton).observeOn(AndroidSchedulers.mainThread());
        this.playerStatusObservable = serviceClient.getPlayerStatusObservable().observeOn(AndroidSchedulers.mainThread());
        // The delay applies to each label separately, so a label pushed at time t reaches the
        // subscriber at t plus 10 seconds, on the main thread.
        this.cancellationObservable = cancellationSubject.delay(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    private void initViews()
    {
        albumartImage = (ImageView) findViewById(R.id.player__img_albumart);
        backgroundImage = (ImageView) findViewById(R.id.player__img_bg);
        activeProgrammeLabel = (TextView) findViewById(R.id.player__lbl_active_programme);
        playerMetadataView = findViewById(R.id.player__metadata_layout);
        trackLabel = (TextView) findViewById(R.id.player__lbl_track);
        artistLabel = (TextView) findViewById(R.id.player__lbl_artist);
        playButton = (ImageButton) findViewById(R.id.player__btn_play);
        // The ripple layouts are kept so that onResume can hand both of them, with the selected
        // station id, to RippleLayoutColorSubscriber.
        playBtnRippleLayout = MaterialRippleLayout.on(playButton).rippleOverlay(true).rippleAlpha(0.26f).create();
        stopButton = (ImageButton) findViewById(R.id.player__btn_stop);
        stopBtnRippleLayout = MaterialRippleLayout.on(stopButton).rippleOverlay(true).rippleAlpha(0.26f).create();
        loadingSpinner = (ProgressBar) findViewById(R.id.player_loading_spinner);
        // Makes the album art a square as wide as the display, e.g. 1080 by 1080 pixels on a
        // screen 1080 pixels wide.
        albumartImage.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth()));

        // A TextView scrolls as a marquee only while selected, when its layout asks for marquee
        // ellipsizing.
        trackLabel.setSelected(true);
        artistLabel.setSelected(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.playbackTracker.trackStreamPlayerView();
        // Both buttons stay hidden and disabled until the first non-null status arrives.
        showLoadingSpinner();
        addSubscription(playerStatusObservable.subscribe(new CrashlyticsLoggingSubscriber<MusicPlayerStatus>()
        {
            @Override
            public void onNext(MusicPlayerStatus musicPlayerStatus)
            {
                // The else belongs to the inner if, so a null status changes nothing and a spinner
                // that is showing stays visible.
                if (musicPlayerStatus != null)
                    if (musicPlayerStatus.isPlaying())
                    {
                        // A playing status cancels any pending timeout, so the play button can't
                        // reappear after playback has started.
                        stopCancellationTimeout();
                        PlayerActivity.this.showStopButton();
                    } else
                        PlayerActivity.this.showPlayButton();
            }
        }));
        // The station id from the stored player intent, or an empty string when none is saved,
        // chooses the ripple color.
        final String stationId = new PlayerIntentHelper(this).getSelectedStationId();

        addSubscription(stationsObservable.subscribe(new RippleLayoutColorSubscriber(stationId,getListOfRippleLayout())));
        // Paired with disconnect in onPause, so the client is connected once per resume.
        this.serviceClient.connect(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.serviceClient.disconnect(this);
    }

    private List<MaterialRippleLayout> getListOfRippleLayout()
    {
        final List<MaterialRippleLayout> rippleLayouts = new ArrayList<>();

        rippleLayouts.add(playBtnRippleLayout);
        rippleLayouts.add(stopBtnRippleLayout);

        return rippleLayouts;
    }

    /**
     * Drops any earlier timeout and starts a new one; ten seconds later the play button is shown
     * again unless stopCancellationTimeout runs first, as it does on a playing status.
     */
    protected synchronized void startCancellationTimeout(String eventLabel)
    {
        stopCancellationTimeout();
        cancellationSubscription = cancellationObservable.subscribe(new CrashlyticsLoggingSubscriber<String>()
        {
            @Override
            public void onNext(String clickEventLabel)
            {
                showPlayButton();
            }
        });
        // Emitted only after subscribing: a PublishSubject does not replay, so a label sent before
        // the subscribe call would never reach the new timeout.
        cancellationSubject.onNext(eventLabel);
    }


    /**
     * Does nothing when no timeout has been started or the last one was already cancelled.
     */
    protected synchronized void stopCancellationTimeout()
    {
        if (cancellationSubscription != null && !cancellationSubscription.isUnsubscribed())
            cancellationSubscription.unsubscribe();
    }

    /**
     * Each of the three show methods leaves only one of play button, stop button and spinner
     * visible, and also disables any hidden button.
     */
    protected synchronized void showLoadingSpinner()
    {
        playButton.setEnabled(false);
        playButton.setVisibility(View.INVISIBLE);
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    protected synchronized void showPlayButton()
    {
        playButton.setEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    protected synchronized void showStopButton()
    {
        playButton.setEnabled(false);
        playButton.setVisibility(View.INVISIBLE);
        stopButton.setEnabled(true);
        stopButton.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    public RadioactiveServiceClient getServiceClient()
    {
        return serviceClient;
    }

    public Observable<MusicPlayerStatus> getPlayerStatusObservable()
    {
        return playerStatusObservable;
    }

    public Observable<Product> getProductObservable()
    {
        return productObservable;
    }

    public Observable<View> getPlayButtonObservable()
    {
        return playButtonObservable;
    }

    public Observable<View> getStopButtonObservable()
    {
        return stopButtonObservable;
    }

    public Observable<List<Station>> getStationsObservable()
    {
        return stationsObservable;
    }

    public ImageButton getPlayButton()
    {
        return playButton;
    }

    public ImageView getAlbumartImage()
    {
        return albumartImage;
    }

    public TextView getTrackLabel()
    {
        return trackLabel;
    }

    public TextView getArtistLabel()
    {
        return artistLabel;
    }

    public TextView getActiveProgrammeLabel()
    {
        return activeProgrammeLabel;
    }

    public ImageButton getStopButton()
    {
        return stopButton;
    }

    public ProgressBar getLoadingSpinner()
    {
        return loadingSpinner;
    }

    /**
     * Set as the content view in onCreate; it must contain every view id looked up in initViews,
     * since those views are used without null checks.
     */
    public abstract int getLayoutId();

    public View getPlayerMetadataView()
    {
        return playerMetadataView;
    }

}
