/*
 * Builds WebViewActivity with a local address in the "selected_item" extra, then checks through
 * the WebView shadow that this exact address was loaded.
 */
package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheAddressPassedAsSelectedItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("selected_item", "http://127.0.0.1:18080/privacy.html");

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // getLastLoadedUrl reports only loadUrl calls, so the address must be loaded as a URL
        // rather than as data.
        assertEquals("http://127.0.0.1:18080/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }
}
