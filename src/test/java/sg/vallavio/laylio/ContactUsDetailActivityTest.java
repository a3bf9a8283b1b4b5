/*
 * Walks from the contact landing list to one station's detail and checks its texts and the intents
 * its three buttons start. Host.sync fills the provider before any screen is built, and the Host
 * waits run the main looper until the loaders deliver. nextStartedActivity takes each intent off
 * the activity's queue, so every button check sees only the intent its own click started.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Job 15: the landing lists the owners with contact details; a station's detail shows its name,
 * description and address, and its email, phone and website buttons start mail, dial and the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsDetailActivityTest {

    @Test
    public void ownerDetailAndContactButtons() throws Exception {
        // The sync must come before the landing is built, so the landing's loaders find the
        // product's owners in the provider.
        Host.sync();
        final ContactUsLandingActivity landing = Robolectric.buildActivity(ContactUsLandingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) landing.findViewById(R.id.contentlist_items);
        Host.waitForItems(list, 4);
        // Position 2 of the four items is the gfm2 station, which the extra below confirms.
        Host.tap(list, 2);
        Intent detail = Host.nextStartedActivity(landing);
        assertEquals(ContactUsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gfm2", detail.getStringExtra("selected_item"));

        // Building the detail screen from the intent the landing started passes its selected_item
        // extra on.
        final ContactUsDetailActivity activity = Robolectric.buildActivity(ContactUsDetailActivity.class, detail)
                .setup().get();
        final TextView address = (TextView) activity.findViewById(R.id.contact_address_label);
        // The address is filled in only after the station loads; once it is there, the name and
        // description are checked without a further wait.
        Host.waitUntil("the station's address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.getText().length() > 0;
            }
        });
        assertEquals("3 Harbour Road, Singapore 098003", address.getText().toString());
        assertEquals("GFM Classic", text(activity, R.id.contact_us_product_station_name));
        assertEquals("Classics from five decades", text(activity, R.id.contact_us_product_station_description));

        activity.findViewById(R.id.contact_email_btn).performClick();
        Intent email = Host.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mailto data is built from the station's email address.
        assertEquals("mailto:gfm2@gfm.example", email.getDataString());

        activity.findViewById(R.id.contact_phone_btn).performClick();
        Intent phone = Host.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        // The scheme is checked on its own, then the whole string, which keeps the spaces of the
        // phone number.
        assertEquals("tel", phone.getData().getScheme());
        assertEquals("tel:+65 6123 4503", phone.getDataString());

        activity.findViewById(R.id.contact_website_btn).performClick();
        Intent website = Host.nextStartedActivity(activity);
        // The website opens inside the app, with the URL passed in the selected_item extra rather
        // than as intent data.
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/gfm2", website.getStringExtra("selected_item"));
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
