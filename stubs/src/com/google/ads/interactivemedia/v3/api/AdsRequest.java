// Stand-in for the IMA SDK's AdsRequest (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    String adTagUrl;
    AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    /**
     * This setter and setContentProgressProvider drop their argument in this stub.
     */
    public void setAdWillAutoPlay(boolean adWillAutoPlay) {
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    }
}
