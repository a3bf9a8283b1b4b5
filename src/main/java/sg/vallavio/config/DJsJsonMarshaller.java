/*
 * Binds the shared Gson setup to List<DJ>; the anonymous TypeToken keeps the element type that
 * erasure would drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.djs.DJ;

/**
 * JSON form of a station's DJs.
 */
public class DJsJsonMarshaller extends GsonJsonMarshaller<List<DJ>> {
    public DJsJsonMarshaller() {
        super(new TypeToken<List<DJ>>() {
        }.getType());
    }
}
