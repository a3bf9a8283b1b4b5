/*
 * Binds the shared Gson setup to List<Station>; the anonymous TypeToken keeps the element type
 * that erasure would drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.stations.Station;

/**
 * JSON form of a product's stations.
 */
public class StationJsonMarshaller extends GsonJsonMarshaller<List<Station>> {
    public StationJsonMarshaller() {
        super(new TypeToken<List<Station>>() {
        }.getType());
    }
}
