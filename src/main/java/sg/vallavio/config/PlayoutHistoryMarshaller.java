package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON form of a station's playout history.
 */
public class PlayoutHistoryMarshaller extends GsonJsonMarshaller<List<PlayoutHistoryItem>> {
    public PlayoutHistoryMarshaller() {
        super(new TypeToken<List<PlayoutHistoryItem>>() {
        }.getType());
    }
}
