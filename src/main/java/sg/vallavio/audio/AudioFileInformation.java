/*
 * Wraps the URL of an audio file to play; the URL alone decides validity, equality and hash, so
 * two instances with the same URL are interchangeable in status comparisons.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.net.URL;

public class AudioFileInformation implements Serializable {
    private URL url ;


    public AudioFileInformation(URL audioFileUrl){
        this.url = audioFileUrl ;
    }

    public URL getUrl() {
        return url;
    }

    public String getUrlString(){
        return url != null ? url.toString() : null;
    }

    public boolean isValid() {
        return url != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioFileInformation that = (AudioFileInformation) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null URL hashes to 0, which agrees with equals treating two null URLs as equal.
        return url != null ? url.hashCode() : 0;
    }
}
