package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import sg.vallavio.common.data.AdswizzZones;

/**
 * JSON form of a station's ad zones.
 */
public class AdswizzZonesJsonMarshaller extends GsonJsonMarshaller<AdswizzZones> {
    public AdswizzZonesJsonMarshaller() {
        super(new TypeToken<AdswizzZones>() {
        }.getType());
    }
}
