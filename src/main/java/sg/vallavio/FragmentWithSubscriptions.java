package sg.vallavio;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that holds the subscriptions its subclass adds. Subclasses subscribe in onResume, so
 * everything added is unsubscribed in onPause.
 */
public class FragmentWithSubscriptions extends Fragment {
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
