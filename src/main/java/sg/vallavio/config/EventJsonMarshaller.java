/*
 * Binds the shared Gson setup to List<Event>; the anonymous TypeToken keeps the element type that
 * erasure would drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.events.Event;

/**
 * JSON form of an owner's events.
 */
public class EventJsonMarshaller extends GsonJsonMarshaller<List<Event>> {
    public EventJsonMarshaller() {
        super(new TypeToken<List<Event>>() {
        }.getType());
    }
}
