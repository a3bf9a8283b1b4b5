// Stand-in for the Adswizz SDK's Phantom (com.adswizz.phantom): the Adswizz ad service can't be had
// here. requestAd GETs the request's server with the zone id and tags, on a background thread: a
// server named in the setting adswizz/servers.properties (stubs/resources) is requested at the
// address given there, any other as it is (http:// is added when it names no scheme). A 200 answer
// whose body is a media URL reaches onResponseReady as an AdResponse with that mediaFile.source,
// anything else onResponseError. Both are called on the main looper. trackEvent keeps the events
// it is given.
package com.adswizz.phantom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adswizz.phantom.handlers.AdRequestHandlerInterface;
import com.adswizz.utils.PhantomError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

public class Phantom {

    private static final List<String> TRACKED_EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public void requestAd(final AdRequestObjectInterface request, final AdRequestHandlerInterface handler, Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AdResponse response = new AdResponse();
                String error = null;
                try {
                    response.mediaFile.source = fetchMediaUrl(request);
                } catch (IOException | RuntimeException e) {
                    error = String.valueOf(e);
                }
                final String errorMessage = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMessage == null) {
                            handler.onResponseReady(response);
                        } else {
                            handler.onResponseError(new PhantomError(errorMessage));
                        }
                    }
                });
            }
        }).start();
    }

    /** Keeps the event as "eventName media-url", in the order given. */
    public void trackEvent(AdResponse response, String eventName) {
        String source = response != null && response.mediaFile != null ? response.mediaFile.source : null;
        TRACKED_EVENTS.add(eventName + " " + source);
    }

    /** The events tracked so far, oldest first. */
    public static List<String> getTrackedEvents() {
        synchronized (TRACKED_EVENTS) {
            return new ArrayList<String>(TRACKED_EVENTS);
        }
    }

    private static String fetchMediaUrl(AdRequestObjectInterface request) throws IOException {
        Properties servers = new Properties();
        InputStream settings = Phantom.class.getResourceAsStream("/adswizz/servers.properties");
        if (settings != null) {
            try {
                servers.load(settings);
            } finally {
                settings.close();
            }
        }
        String server = servers.getProperty(request.server, request.server);
        server = server.contains("://") ? server : "http://" + server;
        String url = server + (server.contains("?") ? "&" : "?")
                + "zoneId=" + URLEncoder.encode(request.zoneId, "UTF-8")
                + "&tagsArray=" + (request.tagsArray == null ? "" : request.tagsArray);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("ad server answered " + status);
            }
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next().trim() : "";
            scanner.close();
            try {
                new URL(body);
            } catch (MalformedURLException e) {
                throw new IOException("ad server answered no media URL");
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
