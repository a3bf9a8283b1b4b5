package sg.vallavio.start;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: the README's start command. Left out of the
 * test run (see the pom); run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Log.i("AppStart", "started " + RuntimeEnvironment.getApplication().getClass().getName());
    }
}
