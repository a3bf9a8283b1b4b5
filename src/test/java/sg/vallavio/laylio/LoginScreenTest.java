/*
 * Robolectric tests of the launcher's login screen. Most tests build LoginScreen from a launcher
 * intent and wait until its logo, background and a stored default user profile appear, then each
 * drives one path. The paths are: skipping the login into a splash ad and on to the player; a
 * failing ad falling through to the stations list; a raised minimum version forcing a dialog that
 * cannot be cancelled; a missing network raising an alert; and a Facebook login filling the
 * profile. Profiles are read back through the content provider at AUTHORITY, and the login session
 * is cleared after each test so one test's login does not carry into the next.
 */
package sg.vallavio.laylio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 17: the launcher's login screen syncs, plays the splash ad and moves on. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Every provider URI in this class is built from this authority, so it must match the
     * authority the app's provider registers.
     */
    private static final String AUTHORITY = "sg.vallavio.laylio.gfm.provider";

    @Before
    public void grantLocation() {
        ApiStandIn.ensureStarted();
        // Fine location is granted before each test, so every LoginScreen here is built with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    private static Intent launcher() {
        // The same action and category the home screen sends, so LoginScreen starts down its
        // launch path.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts LoginScreen as the launcher does and runs the sync it starts. */
    private static LoginScreen launch() throws Exception {
        Host.freshPicasso();
        LoginScreen activity = Robolectric.buildActivity(LoginScreen.class, launcher()).setup().get();
        Host.runStartedServices(null);
        return activity;
    }

    /**
     * The three conditions are polled in order, then the login layout must be visible; the
     * assertion only runs once the logo, the background and a stored profile are all present.
     */
    private static void waitForReady(final LoginScreen activity) throws Exception {
        Host.waitUntil("the product's logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.img__app_logo)).getDrawable() != null;
            }
        });
        Host.waitUntil("the product's background", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.loading_screen__img_bg)).getDrawable() != null;
            }
        });
        Host.waitUntil("a default profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedProfile() != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout__fblogin).getVisibility());
    }


    /**
     * Reads the first row at the profile URI and parses its column 1 as JSON, giving null when the
     * cursor is empty. A parse error becomes an AssertionError so the test fails where it
     * happened, and the cursor is closed on every path. A null cursor would throw in the try
     * block.
     */
    private static UserProfile storedProfile() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                RadioactiveContentProvider.getUserProfileUri(AUTHORITY), null, null, null, null);
        try {
            return cursor.moveToFirst() ? new UserProfileJsonMarshaller().fromJson(cursor.getString(1)) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void launchPlaysTheSplashAdThenOpensTheRememberedStation() throws Exception {
        // A remembered station is set before launch; with it, skipping ends in
        // StreamPlayerActivity, while the test with no remembered station ends in the stations
        // list.
        new PlayerIntentHelper(RuntimeEnvironment.getApplication()).setSelectedStation("gfm2");
        final LoginScreen activity = launch();
        waitForReady(activity);
        // The default profile's id is the device's advertising id.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), storedProfile().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fblogin_view).getVisibility());

        // the privacy label opens the product's privacy policy
        activity.findViewById(R.id.privacy_policy_lbl).performClick();
        // getNextStartedActivity removes the start it returns, so later reads see only starts made
        // after the privacy click.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/privacy", web.getStringExtra("selected_item"));

        // skipping the login requests gfm2's splash ad, which plays in the video frame
        activity.findViewById(R.id.img__btn_skiplogin).performClick();
        final VideoView video = (VideoView) activity.findViewById(R.id.splash_video);
        // The ad's start is polled for, because the skip click only requests it.
        Host.waitUntil("the ad to play", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(video).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_video_frame).getVisibility());
        assertEquals("http://127.0.0.1:18080/media/splash.mp4", shadowOf(video).getVideoURIString());
        assertFalse(activity.isFinishing());
        // IMA pauses the ad for a click-through and resumes it: it plays on
        SplashVideoAdsPlayer adsPlayer = ReflectionHelpers.getField(activity, "videoAdsPlayer");
        adsPlayer.pauseAd();
        adsPlayer.resumeAd();
        // After a pause and then a resume the video state is START again, so the ad plays on.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // the device finishes the video
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = Host.nextStartedActivity(activity);
        assertEquals(StreamPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes after handing off, so it is not left on the back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailingAdStillOpensTheStationsListWhenNoStationIsRemembered() throws Exception {
        Host.sync();
        // the first station's splash ad server answers 404
        new ContentProviderHelper<AdswizzZones>(RuntimeEnvironment.getApplication().getContentResolver(),
                RadioactiveContentProvider.getAdswizzZonesUri(AUTHORITY), new AdswizzZonesJsonMarshaller())
                .store("gfm1", new AdswizzZones("http://127.0.0.1:18080/ads/afr?zoneId=", 101, 102, 103, 104, 105,
                        "http://127.0.0.1:18080/ads/none?zoneId="));
        // Unlike launch(), no station is remembered here and Host.runStartedServices is not
        // called.
        LoginScreen activity = Robolectric.buildActivity(LoginScreen.class, launcher()).setup().get();
        waitForReady(activity);

        activity.findViewById(R.id.img__btn_skiplogin).performClick();

        Intent next = Host.nextStartedActivity(activity);
        // With no remembered station, the failed ad still hands off, and it lands on the stations
        // list.
        assertEquals(StationsListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerMinimumVersionShowsTheUpdateDialog() throws Exception {
        Host.sync();
        // The product file is read by a path relative to the working directory, so the test must
        // run from the module's directory.
        String json = new String(Files.readAllBytes(new File("stubs/data/api/products/gfm.json").toPath()), "UTF-8");
        new ContentProviderHelper<sg.vallavio.config.product.Product>(RuntimeEnvironment.getApplication().getContentResolver(),
                RadioactiveContentProvider.getProductsUri(AUTHORITY), new ProductJsonMarshaller())
                .store("gfm", new ProductJsonMarshaller().fromJson(json.replace("\"1.0.0\"", "\"1.0.2\"")));

        // There is no waitForReady here, because the update dialog is expected in place of the
        // login.
        Robolectric.buildActivity(LoginScreen.class, launcher()).setup();
        Host.waitUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a CharSequence, or a null message, into a String, so the
                // comparison with the resource text cannot throw.
                return dialog != null && RuntimeEnvironment.getApplication().getString(R.string.update_app_message)
                        .equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        // A dialog that cannot be cancelled keeps the back button from dismissing it.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void noNetworkShowsTheAlert() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        launch();

        // The dialog is read right after launch() with no wait, so the alert must be raised during
        // setup or while the started services run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_alert_title),
                String.valueOf(shadowOf(dialog).getTitle()));
    }

    @Test
    public void facebookLoginStoresTheUsersNamesGenderAndBirthday() throws Exception {
        final LoginScreen activity = launch();
        waitForReady(activity);
        // The advertising-based id is kept, so the test can check that the login leaves it
        // unchanged.
        final String adId = storedProfile().getId();

        activity.findViewById(R.id.fblogin_view).performClick();

        // The gender is polled for because only the login fills it; the default profile has none.
        Host.waitUntil("the Facebook profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedProfile().getGender() != null;
            }
        });
        UserProfile profile = storedProfile();
        // The login keeps the existing profile id rather than replacing it.
        assertEquals(adId, profile.getId());
        assertEquals(UserProfile.Gender.FEMALE, profile.getGender());
        assertEquals(new LocalDate(1990, 7, 14), profile.getDob());
        String json = new UserProfileJsonMarshaller().toJson(profile);
        // The names are checked in the serialized JSON, and that JSON is the failure message, so a
        // failure shows the whole stored profile.
        assertTrue(json, json.contains("Alex") && json.contains("Tan"));
    }
}
