/*
 * Forwards each Throwable to Crashlytics as a non-fatal exception, without calling Fabric.with
 * itself.
 */
package sg.vallavio.laylio.utils;

import com.crashlytics.android.Crashlytics;

import sg.vallavio.ExceptionLogger;

public class CrashlyticsLogger implements ExceptionLogger {

    @Override
    public void log(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
