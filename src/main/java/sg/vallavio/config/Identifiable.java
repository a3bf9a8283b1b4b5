package sg.vallavio.config;

/**
 * Content that screens list and look up by id.
 */
public interface Identifiable {
    String getId();
}
