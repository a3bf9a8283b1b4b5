package sg.vallavio.laylio;

/**
 * A checked exception for failures while requesting the splash video ad. Its constructors mirror
 * the four standard forms of Exception.
 */
public class AdswizzSplashAdManagerException extends Exception {
    public AdswizzSplashAdManagerException() {
        super();
    }

    public AdswizzSplashAdManagerException(final String detailMessage) {
        super(detailMessage);
    }

    public AdswizzSplashAdManagerException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AdswizzSplashAdManagerException(final Throwable throwable) {
        super(throwable);
    }
}
