// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): sign-in services
// can't be had here, so logging in signs in the stand-in user of facebook/me.json at once (posted
// to the main looper, as a finished login screen would answer), sets the current token, which tells
// the trackers, and then calls the registered callback's onSuccess. Logging out clears the token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb;
                synchronized (LoginManager.this) {
                    cb = callback;
                }
                JSONObject me = GraphRequest.readMe();
                String userId = me == null ? null : me.optString("id", null);
                if (userId == null) {
                    if (cb != null) {
                        cb.onError(new FacebookException("no stand-in user in facebook/me.json"));
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken());
                if (cb != null) {
                    cb.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
