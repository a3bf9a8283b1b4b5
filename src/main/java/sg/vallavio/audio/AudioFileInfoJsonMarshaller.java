/*
 * Converts AudioFileInformation to and from JSON with Gson, and rejects parsed objects that are
 * null or have no URL, so callers of fromJson receive only valid instances.
 */
package sg.vallavio.audio;

import com.google.gson.Gson;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

public class AudioFileInfoJsonMarshaller extends JsonMarshaller<AudioFileInformation> {

    private Gson gson ;

    public AudioFileInfoJsonMarshaller() {
        this.gson  = new Gson();
    }

    @Override
    public AudioFileInformation fromJson(String _obj) throws ConfigParserException {
        // Malformed JSON makes Gson throw its own unchecked exception, which passes through rather
        // than becoming a ConfigParserException.
        AudioFileInformation afi = gson.fromJson(_obj, AudioFileInformation.class);
        // Gson yields null for empty input
        if (afi != null && afi.isValid()) {
            return afi ;
        } else {
            throw new ConfigParserException("invalid json string");
        }
    }

    @Override
    public String toJson(AudioFileInformation item) throws ConfigParserException {
        return gson.toJson(item);
    }
}
