// Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    /**
     * There are only five types here, while the IMA SDK's enum has many more, such as PAUSED and
     * COMPLETED.
     */
    public enum AdEventType {
        LOADED, STARTED, CLICKED, SKIPPED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
