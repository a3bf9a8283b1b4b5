package sg.vallavio;

/**
 * Constants shared by the core packages (the app's own keys live in sg.vallavio.laylio.Constants).
 */
public class Constants {
	public static final String LOG_TAG = "Vallavio";
}
