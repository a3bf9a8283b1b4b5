// Stand-in for the IMA SDK's AdError (com.google.ads.interactivemedia.v3.api): why an ad request
// or ad failed.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }

    public AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
