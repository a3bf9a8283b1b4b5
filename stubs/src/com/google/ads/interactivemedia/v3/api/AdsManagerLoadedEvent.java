// Stand-in for the IMA SDK's AdsManagerLoadedEvent (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

/**
 * A class here, unlike the IMA SDK, where AdsManagerLoadedEvent is an interface.
 */
public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
