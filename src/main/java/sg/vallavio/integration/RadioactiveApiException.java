package sg.vallavio.integration;

/**
 * A failed API call: no answer, an answer other than 200, or a body that could not be parsed.
 */
public class RadioactiveApiException extends Exception {

    public RadioactiveApiException(String message) {
        super(message);
    }

    /**
     * The cause may be null.
     */
    public RadioactiveApiException(Throwable cause) {
        super(cause);
    }
}
