// Stand-in for the IMA SDK's AdErrorEvent (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    /**
     * The IMA SDK's AdErrorEvent also carries a user request context, which this stub lacks.
     */
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
