package sg.vallavio.laylio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import sg.vallavio.laylio.sync.LaylioSyncer;
import sg.vallavio.service.RadioactiveService;
import standin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the screen tests, as a device would play it: the API stand-in, a sync into
 * the provider, the services the app starts, the audio service's binder, and waiting for the
 * app's own threads.
 */
public final class Host {

    private Host() {
    }

    /**
     * Gives the test a Picasso of its own, as a new process would have. Picasso keeps one instance
     * per process, and its dispatcher holds back later deliveries while a delayed batch of an
     * earlier test is pending; Robolectric starts each test's clock afresh, so that batch could
     * stay due in the past test's time for the whole of this one.
     */
    public static void freshPicasso() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** Starts the API stand-in and syncs the product's content into the provider. */
    public static void sync() throws Exception {
        freshPicasso();
        ApiStandIn.ensureStarted();
        new LaylioSyncer(RuntimeEnvironment.getApplication()).sync();
    }

    /** Lets bindService reach RadioactiveService, as the system would. */
    public static ServiceController<RadioactiveService> bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RadioactiveService> controller = Robolectric.buildService(RadioactiveService.class).create();
        Intent bind = new Intent(app, RadioactiveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RadioactiveService.class), controller.get().onBind(bind));
        return controller;
    }

    /**
     * Runs each service the app has started since the last call: RadioactiveService's start goes
     * to the bound instance, an IntentService's worker handles its intent.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(ServiceController<RadioactiveService> audio) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (type == RadioactiveService.class && audio != null) {
                audio.withIntent(intent).startCommand(0, 1);
                continue;
            }
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            if (service instanceof android.app.IntentService) {
                Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(worker).idle();
            }
        }
    }

    /** Waits for the next activity the given one starts, and takes it. */
    public static Intent nextStartedActivity(final Activity activity) throws Exception {
        waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the list holds that many items, laid out. */
    public static RecyclerView waitForItems(final RecyclerView list, final int count) throws Exception {
        waitUntil(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 3000);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    /** Taps a list item wrapped in a ripple layout, which hands its click listener to the item's view. */
    public static void tap(RecyclerView list, int position) {
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    /** Taps a rippled item and returns the screen it starts. */
    public static Intent tap(Activity activity, RecyclerView list, int position) throws Exception {
        tap(list, position);
        return nextStartedActivity(activity);
    }

    /**
     * Runs the main looper until the condition holds, for at most twenty seconds. Its clock moves
     * on with the waiting, as a device's does, so delayed posts (buffering, Picasso's deliveries)
     * come due.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
