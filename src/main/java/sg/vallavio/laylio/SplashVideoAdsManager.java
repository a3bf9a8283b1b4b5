/*
 * Drives an IMA ad request for the splash video zone and exposes every ad event as an Observable.
 * The constructor ties the given SplashVideoAdsPlayer and view group into an ad display container
 * and registers itself with both the loader and the player. requestAds then builds the tag URL
 * from the Adswizz configuration. When the loader returns an AdsManager it is initialised and the
 * LOADED event starts it; later events steer the manager and player, and ALL_ADS_COMPLETED or an
 * error ends the stream.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.adwizz.AdswizzConfiguration;

public class SplashVideoAdsManager implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener,
        VideoAdPlayer.VideoAdPlayerCallback {

    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private SplashVideoAdsPlayer splashVideoAdsPlayer;
    private AdDisplayContainer adsDisplayContainer;
    /**
     * Each AdEvent is published here before it is acted on; completion and errors terminate the
     * subject, and it drops any events after that.
     */
    private PublishSubject<AdEvent> adEventSubj;
    private AdswizzConfiguration adswizzConfiguration;

    public SplashVideoAdsManager(Context context, AdswizzConfiguration adswizzConfiguration, ViewGroup videoFrame, SplashVideoAdsPlayer splashVideoAdsPlayer){
        this.adswizzConfiguration = adswizzConfiguration;
        this.imaSdkFactory = ImaSdkFactory.getInstance();
        this.splashVideoAdsPlayer = splashVideoAdsPlayer;
        // Registering as a player callback lets the player's resumeAd reach onResume here, which
        // resumes the AdsManager.
        splashVideoAdsPlayer.addCallback(this);

        this.adsDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        this.adsDisplayContainer.setAdContainer(videoFrame);
        this.adsDisplayContainer.setPlayer(splashVideoAdsPlayer);

        adsLoader = imaSdkFactory.createAdsLoader(context);
        adsLoader.addAdsLoadedListener(this);
        adsLoader.addAdErrorListener(this);

        adEventSubj = PublishSubject.create();
    }

    public Observable<AdEvent> getSplashVideoAdEventsObservable(){
        return adEventSubj;
    }

    public void requestAds() {
        StringBuilder adsUrl = new StringBuilder();
        // The zone id is appended straight after the base URL, so the base must already end in the
        // separator the zone needs; the ad hoc params follow as the tagsArray value.
        adsUrl.append(adswizzConfiguration.getZones().getSplashAdsBaseUrl())
                .append(adswizzConfiguration.getZones().getSplashVideoZoneId())
                .append("&tagsArray=").append(adswizzConfiguration.getParams().getUrlencodedAdHocParamsString());

        AdsRequest adsRequest = imaSdkFactory.createAdsRequest();
        // Tells IMA the ad will start without a user action.
        adsRequest.setAdWillAutoPlay(true);
        adsRequest.setAdTagUrl(adsUrl.toString());
        adsRequest.setAdDisplayContainer(adsDisplayContainer);
        adsRequest.setContentProgressProvider(splashVideoAdsPlayer.getContentProgressProvider());
        adsLoader.requestAds(adsRequest);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        // init() leads to the LOADED event, and onAdEvent answers it by calling start(); start is
        // not called directly here.
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        adEventSubj.onNext(adEvent);
        switch (adEvent.getType()){
            case LOADED:
                adsManager.start();
                break;
            case SKIPPED:
                adsManager.skip();
                splashVideoAdsPlayer.stopAd();
                break;
            case CLICKED:
                // A click pauses both the manager and the player, so the ad holds while the
                // click-through is open.
                adsManager.pause();
                splashVideoAdsPlayer.pauseAd();
                break;
            case ALL_ADS_COMPLETED:
                // Skips teardown if the manager was never loaded or has already been destroyed.
                if(adsManager != null){
                    adsManager.destroy();
                    adsManager = null;
                }
                adEventSubj.onCompleted();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        adEventSubj.onError(adErrorEvent.getError());
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onVolumeChanged(int i) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        if(adsManager != null){
            adsManager.resume();
        }
    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onError() {
        // Player-side failures carry no detail, so a generic Throwable ends the stream.
        adEventSubj.onError(new Throwable("Some error occurred"));
    }
}
