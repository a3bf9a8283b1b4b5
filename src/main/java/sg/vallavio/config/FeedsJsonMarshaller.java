/*
 * Binds the shared Gson setup to List<Feed>; the anonymous TypeToken keeps the element type that
 * erasure would drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.news.Feed;

/**
 * JSON form of an owner's feeds.
 */
public class FeedsJsonMarshaller extends GsonJsonMarshaller<List<Feed>> {
    public FeedsJsonMarshaller() {
        super(new TypeToken<List<Feed>>() {
        }.getType());
    }
}
