/*
 * Fetches the Google Play advertising id on a background thread that the constructor starts. The
 * result goes into a BehaviorSubject, so subscribers that arrive later still get the last value.
 * getAdIdObservable maps that info to its id string and drops nulls.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;

public class AdvertisingIdHelper {
    private Context context;
    /**
     * Receives the fetched info, or null when one of the caught exceptions occurred.
     */
    private BehaviorSubject<AdvertisingIdClient.Info> adIdBehaviorSubject;

    public AdvertisingIdHelper(final Context context) {
        this.context = context;
        adIdBehaviorSubject = BehaviorSubject.create();

        requestAdvertisingId();
    }

    public Observable<String> getAdIdObservable() {
        return adIdBehaviorSubject.map(new Func1<AdvertisingIdClient.Info, String>() {
            @Override
            public String call(final AdvertisingIdClient.Info info) {
                // A failed lookup gives null here and the filter removes it, so the observable
                // emits nothing rather than a null id.
                return info != null ? info.getId() : null;
            }
        }).filter(new NonNullFilter<String>());
    }

    private void requestAdvertisingId() {
        // The lookup runs on its own thread because getAdvertisingIdInfo blocks and must not be
        // called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesRepairableException e1) {
                    e1.getMessage();
                } catch (GooglePlayServicesNotAvailableException e1) {
                    e1.getMessage();
                } catch (final IOException e) {
                    e.getMessage();
                }
                adIdBehaviorSubject.onNext(adInfo);
            }
        }).start();

    }
}
