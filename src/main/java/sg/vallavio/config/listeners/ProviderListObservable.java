/*
 * Adds id-based lookups on top of the owner-keyed loading of ProviderObservable, for content
 * stored as lists of Identifiable elements. Both methods start a new loader through the base class
 * and transform each emitted map, so every content change yields a fresh result.
 */
package sg.vallavio.config.listeners;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.JsonMarshaller;

/**
 * A {@link ProviderObservable} of lists whose elements have ids.
 */
public class ProviderListObservable<E extends Identifiable> extends ProviderObservable<List<E>> {

    protected ProviderListObservable(Uri uri, JsonMarshaller<List<E>> marshaller) {
        super(uri, marshaller);
    }

    /**
     * The element with this id in the owner's list; nothing is emitted while there is none.
     */
    public Observable<E> selectById(String parentId, final String id, Context context, LoaderManager loaderManager) {
        return selectByParentId(parentId, context, loaderManager).map(new Func1<List<E>, E>() {
            @Override
            public E call(List<E> elements) {
                for (E element : elements) {
                    // The requested id must not be null, since equals is called on it; elements
                    // with a null id never match. With duplicate ids the first one in list order
                    // wins.
                    if (id.equals(element.getId())) {
                        return element;
                    }
                }
                // Returning null here lets the filter below drop the emission, so subscribers see
                // nothing until the id appears in the owner's list.
                return null;
            }
        }).filter(new NonNullFilter<E>());
    }

    /**
     * The element ids of every owner, keyed by owner id.
     */
    public Observable<Map<String, List<String>>> selectAllIds(Context context, LoaderManager loaderManager) {
        return create(context, loaderManager).map(new Func1<Map<String, List<E>>, Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> call(Map<String, List<E>> values) {
                // Built fresh for each emission, keeping element order per owner. For example,
                // {s1:[a,b], s2:[]} becomes {s1:["a","b"], s2:[]}, so an owner with an empty list
                // keeps its key.
                Map<String, List<String>> ids = new HashMap<String, List<String>>();
                for (Map.Entry<String, List<E>> entry : values.entrySet()) {
                    List<String> ownerIds = new ArrayList<String>();
                    for (E element : entry.getValue()) {
                        ownerIds.add(element.getId());
                    }
                    ids.put(entry.getKey(), ownerIds);
                }
                return ids;
            }
        });
    }
}
