/*
 * Reports exceptions to Crashlytics through the ExceptionLogger interface, first starting Fabric
 * with a Crashlytics kit in the constructor.
 */
package sg.vallavio.laylio.sync;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import sg.vallavio.ExceptionLogger;

public class SyncAdapterCrashlyticsLogger implements ExceptionLogger
{
	public SyncAdapterCrashlyticsLogger(Context context)
	{
		// Fabric.with must run before logException, so a logger built this way can report as soon
		// as it exists.
		Fabric.with(context, new Crashlytics());
	}

	@Override
	public void log(Throwable throwable)
	{
		Crashlytics.logException(throwable);
	}
}
