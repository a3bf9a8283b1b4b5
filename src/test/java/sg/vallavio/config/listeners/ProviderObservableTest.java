/*
 * Checks under Robolectric that observables reading the content provider emit what
 * ContentProviderHelper stores. One test checks that each observable first emits an empty map,
 * emits again after each store, and replays its latest value to a later subscriber; the other
 * checks that the DJ selectors filter by owner and by id and list the ids of each owner. setUp
 * builds one activity whose loader manager and provider authority every observable and helper
 * share. Loaders finish on their own threads, so the helpers collect emissions into lists and run
 * the main looper until the expected values arrive.
 */
package sg.vallavio.config.listeners;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProviderObservableTest {

    private FragmentActivity activity;
    private LoaderManager loaderManager;
    private String authority;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        loaderManager = activity.getSupportLoaderManager();
        // The authority comes from resources, so the helpers and the observables address the same
        // provider URIs.
        authority = activity.getString(R.string.contentprovider_authority);
    }

    /**
     * Appends each emission to the list, in order, so a test can count the values and inspect
     * them.
     */
    private static <T> Action1<T> into(final List<T> list) {
        return new Action1<T>() {
            @Override
            public void call(T t) {
                list.add(t);
            }
        };
    }

    /** Runs the main looper until the list holds n values (loaders load on their own threads). */
    private static void awaitSize(List<?> list, int n) throws InterruptedException {
        // The loop runs at most 500 times with a 10 ms sleep each, so it gives up after roughly
        // five seconds. It also stops as soon as the size reaches n, and the assertion then
        // requires exactly n, so an extra emission fails the test.
        for (int i = 0; i < 500 && list.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(n, list.size());
    }

    /** Runs the main looper until the list's latest value holds the programme id for s1. */
    private static void awaitLatest(List<Map<String, List<Programme>>> list, String id) throws InterruptedException {
        // Reads the newest map without checking it; callers use this only after a value holding a
        // programme for "s1" has already arrived.
        for (int i = 0; i < 500 && !id.equals(list.get(list.size() - 1).get("s1").get(0).getId()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(id, list.get(list.size() - 1).get("s1").get(0).getId());
    }

    private static Programme programme(String id) {
        // Only the id is ever asserted, so every other field is left null.
        return new Programme(id, "name " + id, null, null, null, null);
    }

    @Test
    public void storedValuesReachEverySubscriberAndEachStoreEmitsAgain() throws Exception {
        // The helper writes to the same programmes URI that the observables load from, so each
        // store is what triggers their reloads.
        ContentProviderHelper<List<Programme>> helper = new ContentProviderHelper<List<Programme>>(
                activity.getContentResolver(), RadioactiveContentProvider.getProgrammesUri(authority),
                new ProgrammeJsonMarshaller());
        // two observables of one type on one screen, each with its own loader
        List<Map<String, List<Programme>>> first = new ArrayList<Map<String, List<Programme>>>();
        List<Map<String, List<Programme>>> second = new ArrayList<Map<String, List<Programme>>>();
        new ProgrammesObservable(authority).create(activity, loaderManager).subscribe(into(first));
        // This observable is kept in a variable so the test can subscribe to it again at the end.
        rx.Observable<Map<String, List<Programme>>> late = new ProgrammesObservable(authority).create(activity, loaderManager);
        late.subscribe(into(second));
        awaitSize(first, 1);
        awaitSize(second, 1);
        // Nothing has been stored yet, so the first emission of each observable is an empty map.
        assertTrue(first.get(0).isEmpty());

        // Storing under owner "s1" reaches both loaders, so each list grows from one value to two.
        helper.store("s1", Collections.singletonList(programme("p1")));
        awaitSize(first, 2);
        awaitSize(second, 2);
        assertEquals("p1", first.get(1).get("s1").get(0).getId());

        helper.store("s1", Collections.singletonList(programme("p2")));
        // a reload of the first store may still be on its way, so wait for the new value itself
        awaitLatest(first, "p2");
        awaitLatest(second, "p2");

        // a subscriber that comes later (onResume) gets the latest value at once
        List<Map<String, List<Programme>>> replayed = new ArrayList<Map<String, List<Programme>>>();
        // This subscription gets its value without any looper run: the assertions follow at once
        // and expect exactly one value, the latest one, p2.
        late.subscribe(into(replayed));
        assertEquals(1, replayed.size());
        assertEquals("p2", replayed.get(0).get("s1").get(0).getId());
    }

    @Test
    public void selectorsPickByOwnerByIdAndListAllIds() throws Exception {
        ContentProviderHelper<List<DJ>> helper = new ContentProviderHelper<List<DJ>>(
                activity.getContentResolver(), RadioactiveContentProvider.getDJsUri(authority),
                new DJsJsonMarshaller());
        // The stores happen before any observable exists: s1 holds d1 and d2, and s2 holds d3, so
        // the first emissions already contain them.
        helper.store("s1", Arrays.asList(new DJ("d1", "Ann", null, "", ""), new DJ("d2", "Bob", null, "", "")));
        helper.store("s2", Arrays.asList(new DJ("d3", "Cid", null, "", "")));
        DJsObservable djs = new DJsObservable(authority);

        List<List<DJ>> byOwner = new ArrayList<List<DJ>>();
        List<DJ> byId = new ArrayList<DJ>();
        List<DJ> missing = new ArrayList<DJ>();
        List<Map<String, List<String>>> ids = new ArrayList<Map<String, List<String>>>();
        djs.selectByParentId("s2", activity, loaderManager).subscribe(into(byOwner));
        djs.selectById("s1", "d2", activity, loaderManager).subscribe(into(byId));
        // Owner s2 has no d2, so this list stays empty; it is not waited on, and is checked only
        // after the other lists have filled.
        djs.selectById("s2", "d2", activity, loaderManager).subscribe(into(missing));
        djs.selectAllIds(activity, loaderManager).subscribe(into(ids));
        awaitSize(byOwner, 1);
        awaitSize(byId, 1);
        awaitSize(ids, 1);

        assertEquals("d3", byOwner.get(0).get(0).getId());
        assertEquals(1, byOwner.get(0).size());
        assertEquals("Bob", byId.get(0).getName());
        assertTrue(missing.isEmpty());
        // The ids are grouped by owner and keep the order in which they were stored.
        assertEquals(Arrays.asList("d1", "d2"), ids.get(0).get("s1"));
        assertEquals(Arrays.asList("d3"), ids.get(0).get("s2"));
    }
}
