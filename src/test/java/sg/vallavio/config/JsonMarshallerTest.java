/*
 * Round-trips a product and a list of programmes through their JSON marshallers and checks which
 * fields survive, then feeds the product marshaller bad text and expects a ConfigParserException.
 * Each test builds its value in memory, serialises it with toJson, reads it back with fromJson and
 * asserts on the copy, so no test depends on another or on stored data. The programme test also
 * parses hand-written JSON, to show that times written with or without seconds both read back.
 */
package sg.vallavio.config;

import org.joda.time.LocalTime;
import org.junit.Test;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.config.product.Product;
import sg.vallavio.config.product.ProductConfiguration;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JsonMarshallerTest {

    /**
     * Builds an Image whose URL is derived from the name, so "logo" becomes a URL ending in
     * images/logo.png; the product test asserts that exact string back through getUrlString.
     */
    private static Image image(String name, int w, int h) throws Exception {
        return new Image(new URL("http://127.0.0.1:18080/images/" + name + ".png"), w, h);
    }

    @Test
    public void productRoundTrip() throws Exception {
        Map<String, String> versions = new HashMap<String, String>();
        versions.put("android", "1.0.0");
        // The null arguments and the nulls inside Contact check that absent values come back
        // absent: getDescription is null, and Contact still compares equal with its three nulls.
        Product product = new Product("gfm", "GFM", null, new Image[]{image("logo", 200, 60)}, new Image[0],
                new Colours(new Colour(1, 2, 3)), new Contact(null, "a@b.example", null, null),
                new ProductConfiguration(new String[]{"DJs", "programmes"}, versions),
                new URL("http://127.0.0.1:18080/privacy"), new String[]{"music"});
        ProductJsonMarshaller marshaller = new ProductJsonMarshaller();

        Product back = marshaller.fromJson(marshaller.toJson(product));

        assertEquals("gfm", back.getId());
        assertEquals("http://127.0.0.1:18080/images/logo.png", back.getLogos()[0].getUrlString());
        assertEquals(60, back.getLogos()[0].getHeight());
        // Colour(1, 2, 3) is stored and read back, so its third component must still be 3.
        assertEquals(3, back.getColours().getPrimary().getB());
        assertEquals(new Contact(null, "a@b.example", null, null), back.getContact());
        assertEquals("1.0.0", back.getConfiguration().getMinSupportedVersion().get("android"));
        // The configuration lists "DJs" in mixed case, yet "djs" counts as enabled, so the lookup
        // ignores case here; "feeds" is not listed at all and stays disabled.
        assertTrue(back.isContentEnabled("djs"));
        assertFalse(back.isContentEnabled("feeds"));
        assertEquals("http://127.0.0.1:18080/privacy", back.getPrivacyPolicyString());
        assertNull(back.getDescription());
    }

    @Test
    public void programmesWithShowtimesRoundTrip() throws Exception {
        // The showtime runs from 22:00 to 01:30 and so crosses midnight; its end is earlier than
        // its start and must still survive unchanged.
        Programme programme = new Programme("p1", "Morning", "sub", "desc",
                Arrays.asList(image("p1", 400, 200)),
                Arrays.asList(new Showtime(7, new LocalTime(22, 0), new LocalTime(1, 30))));
        ProgrammeJsonMarshaller marshaller = new ProgrammeJsonMarshaller();

        Showtime back = marshaller.fromJson(marshaller.toJson(Arrays.asList(programme)))
                .get(0).getShowtimes().get(0);

        assertEquals(7, back.getWeekdayIso());
        assertEquals(new LocalTime(22, 0), back.getStartTimeUtc());
        assertEquals(new LocalTime(1, 30), back.getEndTimeUtc());
        // the short forms the API may send parse too
        Showtime parsed = marshaller.fromJson("[{\"id\":\"p2\",\"showtimes\":[{\"weekdayIso\":1,"
                + "\"startTimeUtc\":\"06:00\",\"endTimeUtc\":\"09:30:00\"}]}]").get(0).getShowtimes().get(0);
        // The end time "09:30:00" carries seconds but reads back equal to LocalTime(9, 30), the
        // same value as the form without seconds.
        assertEquals(new LocalTime(9, 30), parsed.getEndTimeUtc());
    }

    @Test
    public void emptyOrMalformedJsonIsRejected() {
        // The three inputs are an empty string, an object cut off after its first key, and an
        // array of numbers where a product object is expected; each must fail.
        for (String json : new String[]{"", "{\"id\":", "[1,2]"}) {
            try {
                new ProductJsonMarshaller().fromJson(json);
                // Reaching this line means the input was accepted, which ends the test with that
                // input named in the message.
                fail("accepted " + json);
            } catch (ConfigParserException expected) {
            }
        }
    }
}
