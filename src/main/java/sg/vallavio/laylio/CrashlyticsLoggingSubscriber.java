package sg.vallavio.laylio;

import com.crashlytics.android.Crashlytics;

import rx.Subscriber;

/**
 * Subscriber whose errors go to Crashlytics. Subclasses implement onNext; completion does nothing.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends Subscriber<T> {
	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		Crashlytics.logException(e);
	}
}
