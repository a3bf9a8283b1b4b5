package sg.vallavio.config;

/**
 * Converts a value to and from the JSON form shared by the API, the content provider and the
 * screens.
 */
public abstract class JsonMarshaller<T> {
    public abstract T fromJson(String json) throws ConfigParserException;

    public abstract String toJson(T value) throws ConfigParserException;
}
