package sg.vallavio;

import android.support.v4.app.FragmentActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity that holds the subscriptions its subclass adds. Subclasses subscribe in onResume, so
 * everything added is unsubscribed in onPause.
 */
public class FragmentActivityWithSubscriptions extends FragmentActivity {
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	protected void addSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	@Override
	public void onPause() {
		subscriptions.clear();
		super.onPause();
	}
}
