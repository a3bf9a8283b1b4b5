/*
 * Turns JSON strings into values of one fixed Type and back, using a single shared Gson instance.
 * That instance has adapters for the three joda local types. fromJson turns parse failures and
 * null results into ConfigParserException, so callers handle only one checked exception.
 * Subclasses only supply the Type.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson marshaller for one type. Field names are the JSON keys; URLs are strings; joda dates and
 * times are ISO-8601 strings; enums are their names.
 */
public class GsonJsonMarshaller<T> extends JsonMarshaller<T> {

    /**
     * Built once and shared by every marshaller; a Gson instance is thread-safe once created, so
     * concurrent calls need no locking.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalTime.class, new IsoAdapter<LocalTime>() {
                @Override
                LocalTime parse(String s) {
                    return LocalTime.parse(s);
                }
            })
            .registerTypeAdapter(LocalDate.class, new IsoAdapter<LocalDate>() {
                @Override
                LocalDate parse(String s) {
                    return LocalDate.parse(s);
                }
            })
            .registerTypeAdapter(LocalDateTime.class, new IsoAdapter<LocalDateTime>() {
                @Override
                LocalDateTime parse(String s) {
                    return LocalDateTime.parse(s);
                }
            })
            .create();

    /**
     * This is a full Type rather than a Class, so subclasses can pass parameterised types such as
     * List<Station> taken from a TypeToken.
     */
    private final Type type;

    public GsonJsonMarshaller(Type type) {
        this.type = type;
    }

    @Override
    public T fromJson(String json) throws ConfigParserException {
        T value;
        try {
            // Malformed JSON and type mismatches raise JsonParseException subclasses. An ISO
            // string that a joda parse rejects raises IllegalArgumentException from inside an
            // adapter. Both are rethrown as the checked exception.
            value = GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new ConfigParserException("invalid json string", e);
        }
        // Gson gives null for empty input
        if (value == null) {
            throw new ConfigParserException("invalid json string");
        }
        return value;
    }

    @Override
    public String toJson(T value) throws ConfigParserException {
        // A null value is written as the JSON literal null.
        return GSON.toJson(value, type);
    }

    /**
     * Writes a joda value as its ISO toString() and reads it back with the type's parse.
     */
    private abstract static class IsoAdapter<V> extends TypeAdapter<V> {
        abstract V parse(String s);

        @Override
        public void write(JsonWriter out, V value) throws IOException {
            // Null is written as a JSON null, so a missing date or time comes back as null through
            // read.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public V read(JsonReader in) throws IOException {
            // peek checks for a JSON null first, because nextString would throw on a null token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // The string is passed to the subclass's joda parse; text that is not ISO-8601 makes
            // it throw IllegalArgumentException, which fromJson converts.
            return parse(in.nextString());
        }
    }
}
