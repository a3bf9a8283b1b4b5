package sg.vallavio.config;

/**
 * A JSON string that does not give the expected object.
 */
public class ConfigParserException extends Exception {
    public ConfigParserException(String message) {
        super(message);
    }

    public ConfigParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
