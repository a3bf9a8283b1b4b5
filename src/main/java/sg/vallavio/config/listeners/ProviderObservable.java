package sg.vallavio.config.listeners;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Reads one content type of {@link RadioactiveContentProvider} through a CursorLoader. Every call
 * starts its own loader; its observable emits on the main thread each time the content changes and
 * replays the latest value to later subscribers.
 */
public class ProviderObservable<T> {

    private static final AtomicInteger NEXT_LOADER_ID = new AtomicInteger(1000);

    private final Uri uri;
    private final JsonMarshaller<T> marshaller;

    protected ProviderObservable(Uri uri, JsonMarshaller<T> marshaller) {
        this.uri = uri;
        this.marshaller = marshaller;
    }

    /**
     * All stored values, keyed by owner (product or station) id. Emits an empty map while nothing
     * is stored.
     */
    public Observable<Map<String, T>> create(final Context context, final LoaderManager loaderManager) {
        final BehaviorSubject<Map<String, T>> subject = BehaviorSubject.create();
        loaderManager.initLoader(NEXT_LOADER_ID.getAndIncrement(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(context, uri, null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                subject.onNext(read(cursor));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        return subject.asObservable();
    }

    /**
     * The value stored under the owner id; nothing is emitted while there is none.
     */
    public Observable<T> selectByParentId(final String parentId, final Context context, final LoaderManager loaderManager) {
        return create(context, loaderManager).map(new Func1<Map<String, T>, T>() {
            @Override
            public T call(Map<String, T> values) {
                return values.get(parentId);
            }
        }).filter(new NonNullFilter<T>());
    }

    /**
     * Rows that do not parse are left out.
     */
    private Map<String, T> read(Cursor cursor) {
        Map<String, T> values = new HashMap<String, T>();
        int owner = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.OWNER_ID);
        int json = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            try {
                values.put(cursor.getString(owner), marshaller.fromJson(cursor.getString(json)));
            } catch (ConfigParserException e) {
                Log.w("ProviderObservable", "unreadable row in " + uri, e);
            }
        }
        return values;
    }
}
