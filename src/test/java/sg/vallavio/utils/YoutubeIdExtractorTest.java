/*
 * Checks that YoutubeIdExtractor.extractYoutubeId finds the same id in five YouTube link forms and
 * gives an unsuccessful result for another host, a page with no video id, and null.
 */
package sg.vallavio.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class YoutubeIdExtractorTest {

    private final YoutubeIdExtractor extractor = new YoutubeIdExtractor();

    @Test
    public void findsTheIdInEachLinkForm() {
        String[] links = {
                "https://www.youtube.com/watch?v=dQw4w9WgXcQ",
                "http://youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=10",
                "https://youtu.be/dQw4w9WgXcQ",
                "https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1",
                "https://www.youtube.com/v/dQw4w9WgXcQ",
        };
        for (String link : links) {
            // The link is the assertion message, so a failure names the form that broke.
            assertEquals(link, "dQw4w9WgXcQ", extractor.extractYoutubeId(link).get());
        }
    }

    @Test
    public void otherLinksYieldNoId() {
        // A v= parameter alone is not enough when the host is not YouTube.
        assertFalse(extractor.extractYoutubeId("https://vimeo.com/watch?v=dQw4w9WgXcQ").isSuccessful());
        assertFalse(extractor.extractYoutubeId("https://www.youtube.com/user/someone").isSuccessful());
        // Null input yields an unsuccessful result rather than an exception.
        assertFalse(extractor.extractYoutubeId(null).isSuccessful());
    }
}
