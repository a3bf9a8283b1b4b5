package sg.vallavio;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func4;
import rx.observers.SerializedSubscriber;
import rx.subjects.PublishSubject;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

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

	/**
	 * The product stored under productId, from the map of all stored products.
	 */
	public static Observable<Product> toSingleProductObservable(final String productId, Observable<Map<String, Product>> allProducts) {
		return allProducts.map(new Func1<Map<String, Product>, Product>() {
			@Override
			public Product call(Map<String, Product> products) {
				return products.get(productId);
			}
		}).filter(new NonNullFilter<Product>());
	}

	/**
	 * The station list stored under productId, from the map of all stored station lists.
	 */
	public static Observable<List<Station>> toStationsForProductObservable(final String productId, Observable<Map<String, List<Station>>> allStations) {
		return allStations.map(new Func1<Map<String, List<Station>>, List<Station>>() {
			@Override
			public List<Station> call(Map<String, List<Station>> stations) {
				return stations.get(productId);
			}
		}).filter(new NonNullFilter<List<Station>>());
	}

	/**
	 * The product's stations with the ad configuration of the selected station: its zones (null
	 * when it has none) and the parameters of the profile stored under productId. With no station
	 * selected, or one the list lacks, the first station's zones are used. Emits once the product,
	 * the stations, that profile and the zone map exist, and again when any of them changes.
	 */
	public static Observable<Tuple2<List<Station>, AdswizzConfiguration>> toStationsWithAdswizz(
			Context ctx, final String productId, final String stationId, final String playerId,
			final double latitude, final double longitude, Observable<Product> product,
			Observable<List<Station>> stations, Observable<Map<String, UserProfile>> userProfiles,
			Observable<Map<String, AdswizzZones>> zones) {
		Observable<UserProfile> profile = userProfiles.map(new Func1<Map<String, UserProfile>, UserProfile>() {
			@Override
			public UserProfile call(Map<String, UserProfile> profiles) {
				return profiles.get(productId);
			}
		}).filter(new NonNullFilter<UserProfile>());
		return Observable.combineLatest(product, stations, profile, zones,
				new Func4<Product, List<Station>, UserProfile, Map<String, AdswizzZones>, Tuple2<List<Station>, AdswizzConfiguration>>() {
					@Override
					public Tuple2<List<Station>, AdswizzConfiguration> call(Product product, List<Station> stations,
							UserProfile profile, Map<String, AdswizzZones> zones) {
						Station station = stations.isEmpty() ? null : stations.get(0);
						for (Station s : stations) {
							if (s.getId().equals(stationId)) {
								station = s;
							}
						}
						AdswizzParams params = new AdswizzParams(profile.getId(), stationId, profile.getGender(),
								profile.getDob(), product.getTags(), station == null ? null : station.getLanguages(),
								true, playerId, latitude, longitude);
						AdswizzZones stationZones = station == null ? null : zones.get(station.getId());
						return new Tuple2<List<Station>, AdswizzConfiguration>(stations,
								new AdswizzConfiguration(stationZones, params));
					}
				});
	}

	private static class ClickState<T> {
		boolean hasValue;
		boolean clickPending;
		T latest;
	}
}
