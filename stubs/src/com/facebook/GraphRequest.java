// Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest): the Graph API
// can't be had here, so the "me" request answers the stand-in user's profile, read from the
// classpath resource facebook/me.json (stubs/resources/facebook/me.json), on a background thread,
// with the callback run on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Runs the request on a background thread; the callback gets null without a token. */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject me = accessToken == null ? null : readMe();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(me, new GraphResponse());
                    }
                });
            }
        }).start();
    }

    /** The stand-in user's profile, or null when the file is missing or unreadable. */
    public static JSONObject readMe() {
        InputStream in = GraphRequest.class.getResourceAsStream("/facebook/me.json");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
