package sg.vallavio.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import sg.vallavio.laylio.Host;
import sg.vallavio.laylio.LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.service.RadioactiveService;
import standin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the README's start command. Left out of the
 * test run (see the pom); run it with `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * It starts the API stand-in, launches LoginScreen as the launcher does and plays only the host's
 * part: it runs the services the app starts, binds the audio service, and starts each activity the
 * app starts. Each screen reached is saved as target/screens/NN-Name.png once it has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** How long a screen is given to load before its picture is taken, if it does not move on. */
    private static final long SETTLE_MILLIS = 20000;

    @Test
    public void start() throws Exception {
        ApiStandIn.ensureStarted();
        ServiceController<RadioactiveService> audio = Host.bindAudioService();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoginScreen.class);
        for (int n = 1; intent != null && n < 10; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            long videoEnds = 0;
            for (long end = System.currentTimeMillis() + SETTLE_MILLIS; System.currentTimeMillis() < end; ) {
                Host.runStartedServices(audio);
                // the device's clock runs along, so delayed messages (Picasso's deliveries) come due
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                // the app's own screens are followed; others (the permission prompt) are passed by
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    intent = next;
                    break;
                }
                // a started splash video plays for a few seconds and ends, as on a device
                View video = activity.findViewById(R.id.splash_video);
                if (video instanceof VideoView && shadowOf((VideoView) video).getCurrentVideoState() == ShadowVideoView.START) {
                    if (videoEnds == 0) {
                        videoEnds = System.currentTimeMillis() + 3000;
                    } else if (System.currentTimeMillis() > videoEnds) {
                        videoEnds = Long.MAX_VALUE;
                        shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
                    }
                }
                Thread.sleep(50);
            }
            save(activity, String.format("%02d-%s", n, type.getSimpleName()));
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // a layout the app has asked for is done first, as the next frame would
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        Log.i("AppStart", "saved " + file);
        System.out.println("AppStart: " + activity.getClass().getSimpleName() + " saved as " + file);
    }
}
