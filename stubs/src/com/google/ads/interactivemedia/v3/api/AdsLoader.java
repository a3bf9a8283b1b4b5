// Stand-in for the IMA SDK's AdsLoader (com.google.ads.interactivemedia.v3.api): the ad service
// can't be had here, so requestAds GETs the ad tag URL itself on a background thread. A 200 answer
// whose body is a media URL gives an AdsManager for that media; any other answer, or a failed
// request, gives an AdErrorEvent. Results are delivered on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Each call starts its own thread, and nothing is queued or cancelled. Only adTagUrl and the
     * container's player are read from the request.
     */
    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String mediaUrl = fetchMediaUrl(request.adTagUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                                    new AdsManager(mediaUrl, request.adDisplayContainer.getPlayer()));
                            for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    });
                } catch (final AdError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdErrorEvent event = new AdErrorEvent(error);
                            for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                                listener.onAdError(event);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** GETs the ad tag URL; the answer must be 200 with a media URL as its body. */
    private static String fetchMediaUrl(String adTagUrl) throws AdError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            // These fixed five-second limits are the stub's own. A timeout surfaces as an
            // IOException and so reaches the listeners as an AdError.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AdError("ad request answered " + status);
            }
            String body = read(connection.getInputStream()).trim();
            try {
                // This only checks that the body parses as a URL. VAST XML, which the IMA SDK
                // would parse, fails here and is reported as an error.
                new URL(body);
            } catch (MalformedURLException e) {
                throw new AdError("ad request answered no media URL", e);
            }
            return body;
        } catch (IOException | RuntimeException e) {
            throw new AdError("ad request failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
