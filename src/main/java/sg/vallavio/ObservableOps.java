package sg.vallavio;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;
import rx.observers.SerializedSubscriber;
import rx.subjects.PublishSubject;

/**
 * Static Rx helpers that join view clicks with the data streams of a screen.
 */
public class ObservableOps {

	/**
	 * The clicks of a view, including performClick(). The listener is set now, on the view given
	 * now, and every subscriber shares it, so several may listen at once. Subscribers see only
	 * clicks made after they subscribe.
	 */
	public static Observable<View> clicks(final View view) {
		final PublishSubject<View> subject = PublishSubject.create();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subject.onNext(v);
			}
		});
		return subject.asObservable();
	}

	/**
	 * Answers each click with the latest value (null included). Clicks made before the first value
	 * are answered once, by that first value. A new value alone emits nothing.
	 */
	public static <T> Observable<T> mergeLatestWithClickstream(final Observable<View> clicks, final Observable<T> values) {
		return Observable.create(new Observable.OnSubscribe<T>() {
			@Override
			public void call(Subscriber<? super T> subscriber) {
				final Subscriber<T> child = new SerializedSubscriber<T>(subscriber);
				final ClickState<T> state = new ClickState<T>();
				subscriber.add(values.subscribe(new Subscriber<T>() {
					@Override
					public void onNext(T value) {
						boolean answer;
						synchronized (state) {
							answer = state.clickPending;
							state.clickPending = false;
							state.hasValue = true;
							state.latest = value;
						}
						if (answer) {
							child.onNext(value);
						}
					}

					@Override
					public void onError(Throwable e) {
						child.onError(e);
					}

					@Override
					public void onCompleted() {
					}
				}));
				subscriber.add(clicks.subscribe(new Subscriber<View>() {
					@Override
					public void onNext(View view) {
						T value;
						synchronized (state) {
							if (!state.hasValue) {
								state.clickPending = true;
								return;
							}
							value = state.latest;
						}
						child.onNext(value);
					}

					@Override
					public void onError(Throwable e) {
						child.onError(e);
					}

					@Override
					public void onCompleted() {
					}
				}));
			}
		});
	}

	/**
	 * Pairs each click with the latest value. Clicks made before the first value are dropped.
	 */
	public static <A, B> Observable<Tuple2<A, B>> mergeWithLatest(Observable<A> clicks, Observable<B> latest) {
		return clicks.withLatestFrom(latest, new Func2<A, B, Tuple2<A, B>>() {
			@Override
			public Tuple2<A, B> call(A a, B b) {
				return new Tuple2<A, B>(a, b);
			}
		});
	}

	private static class ClickState<T> {
		boolean hasValue;
		boolean clickPending;
		T latest;
	}
}
