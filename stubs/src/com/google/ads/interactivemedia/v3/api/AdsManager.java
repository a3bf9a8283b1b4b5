// Stand-in for the IMA SDK's AdsManager (com.google.ads.interactivemedia.v3.api): plays the one
// media URL the stand-in AdsLoader fetched on the app's VideoAdPlayer. init reports LOADED; start
// loads and plays the media and reports STARTED; the player's onEnded reports ALL_ADS_COMPLETED.
// The app drives pause, resume and skip on its player itself, so those do nothing more here.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {

    private final String mediaUrl;
    private final VideoAdPlayer player;
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private boolean started;
    private boolean destroyed;

    AdsManager(String mediaUrl, VideoAdPlayer player) {
        this.mediaUrl = mediaUrl;
        this.player = player;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
        report(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (started || destroyed) {
            return;
        }
        started = true;
        if (player == null) {
            AdErrorEvent event = new AdErrorEvent(new AdError("no VideoAdPlayer in the AdDisplayContainer"));
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                listener.onAdError(event);
            }
            return;
        }
        player.addCallback(this);
        player.loadAd(mediaUrl);
        player.playAd();
        report(AdEvent.AdEventType.STARTED);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skip() {
    }

    /**
     * Stops reporting. The callback stays registered on the player: destroy is called from within
     * the player's own callback loop, where removing it would break that loop.
     */
    public void destroy() {
        destroyed = true;
    }

    private void report(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }

    @Override
    public void onEnded() {
        if (!destroyed) {
            report(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onVolumeChanged(int percentage) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onError() {
    }
}
