package sg.vallavio.config.stations;

import java.io.Serializable;

import sg.vallavio.common.data.StreamFormat;

/**
 * One live stream of a station, in one audio format.
 */
public class Stream implements Serializable {
    private String url;
    private StreamFormat format;

    public Stream(String url, StreamFormat format) {
        this.url = url;
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public StreamFormat getFormat() {
        return format;
    }
}
