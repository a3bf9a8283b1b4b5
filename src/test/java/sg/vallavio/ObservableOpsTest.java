/*
 * Drives two ObservableOps helpers with PublishSubjects under Robolectric.
 * mergeLatestWithClickstream turns clicks into emissions of the latest value. clicks turns a
 * View's clicks into an observable that several subscribers can share.
 */
package sg.vallavio;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ObservableOpsTest {

    /**
     * Subscribes synchronously and returns the live list, so the assertions see every emission
     * made afterwards on the same thread.
     */
    private static <T> List<T> collect(Observable<T> observable) {
        final List<T> seen = new ArrayList<>();
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                seen.add(t);
            }
        });
        return seen;
    }

    @Test
    public void clicksBeforeTheFirstValueAreAnsweredOnceByIt() {
        PublishSubject<View> clicks = PublishSubject.create();
        PublishSubject<String> values = PublishSubject.create();
        List<String> seen = collect(ObservableOps.mergeLatestWithClickstream(clicks, values));

        clicks.onNext(null);
        clicks.onNext(null);
        assertEquals(0, seen.size());
        // Two clicks came before any value, yet 'config' is emitted exactly once when it arrives.
        values.onNext("config");
        assertEquals(Arrays.asList("config"), seen);
    }

    @Test
    public void laterClicksGetTheLatestValueAndValuesAloneEmitNothing() {
        PublishSubject<View> clicks = PublishSubject.create();
        PublishSubject<String> values = PublishSubject.create();
        List<String> seen = collect(ObservableOps.mergeLatestWithClickstream(clicks, values));

        values.onNext("a");
        values.onNext("b");
        assertEquals(0, seen.size());
        // This click emits 'b', the later of the two values sent before it.
        clicks.onNext(null);
        // null counts as a value: after these two nulls, the next click emits null rather than
        // 'b'.
        values.onNext(null);
        values.onNext(null);
        clicks.onNext(null);
        assertEquals(Arrays.asList("b", null), seen);
    }

    @Test
    public void performClickReachesEverySubscriberOfOneClicksObservable() {
        View button = new View(RuntimeEnvironment.getApplication());
        Observable<View> clicks = ObservableOps.clicks(button);
        List<View> first = collect(clicks);
        // Both subscriptions exist before the click, so a single performClick must reach both
        // lists.
        List<View> second = collect(clicks);

        button.performClick();
        assertEquals(Arrays.asList(button), first);
        assertEquals(Arrays.asList(button), second);
    }
}
