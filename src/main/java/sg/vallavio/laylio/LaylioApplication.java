package sg.vallavio.laylio;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class LaylioApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Crashlytics is set up first so that the handler below can report through it.
		Fabric.with(this, new Crashlytics());
		
		//announce that the application has started
		Intent appStartIntent = new Intent();
		appStartIntent.setAction("sg.vallavio.tracking.APP_STARTED");
		this.sendBroadcast(appStartIntent);
		
		//bind to the global error handler, then hand on to the one it replaces, which ends the process
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable t) {
					Log.e("LaylioApplication", "Unhandled exception: " + t.getMessage());
					Crashlytics.logException(t);
					if (previousHandler != null)
						previousHandler.uncaughtException(thread, t);
				}
			});
	}
}
