/*
 * Checks that the application Robolectric creates is a LaylioApplication under the build's package
 * name, and that the first broadcast it sent carries the APP_STARTED tracking action.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaylioApplicationTest {

    @Test
    public void startAnnouncesItself() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LaylioApplication);
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        // getBroadcastIntents lists the application's broadcasts in order; an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("sg.vallavio.tracking.APP_STARTED", sent.get(0).getAction());
    }
}
