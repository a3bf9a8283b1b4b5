/*
 * Keeps a login button and a logout button in step with the current Facebook access token: the
 * button that fits the token state is shown and enabled, and the other is hidden and disabled.
 * Both buttons open LoginScreen with the action "manual_login". Once hideButtons has set the
 * hidden flag, refreshButtons changes nothing, so token changes cannot bring the buttons back. The
 * caller starts and stops token tracking through startTrackingFacebookStatus and
 * stopTrackingFacebookStatus, and the longer constructor also fills a profile image and a user
 * name from a Graph "me" request.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    private ImageButton loginButton;
    private ImageButton logoutButton;

    private Context context;
    ImageView profileImage;
    TextView usernameLabel;

    private final AccessTokenTracker accessTokenTracker;

    /**
     * Set only by hideButtons and never cleared, so once true, the buttons stay hidden for the
     * rest of this object's life.
     */
    private boolean hidden;

    /**
     * Initialises the Facebook SDK before the token tracker is created and before any token is
     * read.
     */
    public FacebookHelper(boolean shouldLogin, Context activityContext, final ImageButton loginButton, final ImageButton logoutButton) {

        this.context = activityContext;
        FacebookSdk.sdkInitialize(activityContext);

        this.loginButton = loginButton;
        this.logoutButton = logoutButton;

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                // Runs on every token change while tracking is on, for example a login or a
                // logout.
                refreshButtons();
            }
        };

        if (shouldLogin) {
            loginButton.setOnClickListener(new LoginClickListener());
            logoutButton.setOnClickListener(new LoginClickListener());
            // hidden is still false here, so this first refresh shows the button that fits the
            // current login state.
            refreshButtons();
        } else {
            hideButtons();
        }
    }

    public FacebookHelper(boolean shouldLogin, Context activityContext, final ImageButton loginButton, final ImageButton logoutButton, final ImageView profileImage, final TextView usernameLabel) {

        this(shouldLogin, activityContext, loginButton, logoutButton);
        this.profileImage = profileImage;
        this.usernameLabel = usernameLabel;

        // With login off, the profile views are hidden as well as the buttons.
        if (!shouldLogin) {
            profileImage.setVisibility(View.GONE);
            usernameLabel.setVisibility(View.GONE);
        }

        // retrieving username and profile picture only if user has logged in using Facebook
        if (isLoggedInWithFacebook()) {
            // Sent only when a token exists; the callback loads the large profile picture for the
            // returned id into profileImage and puts the returned name into usernameLabel.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    // A failed request gives no object, and the views keep what they show.
                    if (jsonObject == null)
                        return;
                    try {
                        // Getting the profile picture and username
                        Picasso.with(context).load("https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?type=large").into(profileImage);
                        usernameLabel.setText(jsonObject.getString("name"));
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            });
            request.executeAsync();
        }
    }

    /**
     * Counts the user as logged in whenever the SDK holds any current access token.
     */
    public synchronized static boolean isLoggedInWithFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private synchronized boolean isHidden() {
        return hidden;
    }

    private synchronized void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void startTrackingFacebookStatus() {
        // Refreshes first, so the buttons are right even if the token changed while tracking was
        // off.
        refreshButtons();
        accessTokenTracker.startTracking();
    }

    public void stopTrackingFacebookStatus() {
        accessTokenTracker.stopTracking();
    }

    public void hideButtons() {
        disableButton(loginButton);
        disableButton(logoutButton);
        setHidden(true);
    }

    /**
     * Does nothing after hideButtons; otherwise it shows logout when a token exists and login when
     * none does.
     */
    public synchronized void refreshButtons() {
        if (!isHidden()) {
            if (isLoggedInWithFacebook()) {
                enableButton(logoutButton);
                disableButton(loginButton);
            } else {
                enableButton(loginButton);
                disableButton(logoutButton);
            }
        }
    }

    /**
     * Hiding and disabling together keep an invisible button from taking clicks.
     */
    private void disableButton(ImageButton btn) {
        btn.setVisibility(View.INVISIBLE);
        btn.setEnabled(false);
    }

    private void enableButton(ImageButton btn) {
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, LoginScreen.class);
            intent.setAction("manual_login");
            context.startActivity(intent);
        }
    }
}
