/*
 * Binds the shared Gson setup to List<Programme>; the anonymous TypeToken keeps the element type
 * that erasure would otherwise drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.programmes.Programme;

/**
 * JSON form of a station's programmes.
 */
public class ProgrammeJsonMarshaller extends GsonJsonMarshaller<List<Programme>> {
    public ProgrammeJsonMarshaller() {
        super(new TypeToken<List<Programme>>() {
        }.getType());
    }
}
