package sg.vallavio;

/**
 * Receives exceptions that are caught and reported instead of thrown.
 */
public interface ExceptionLogger {
	void log(Throwable throwable);
}
