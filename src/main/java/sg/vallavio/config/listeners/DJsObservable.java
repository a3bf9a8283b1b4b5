/*
 * Points the list base class at the DJ content URI and marshaller, so each owner id maps to a list
 * of DJs.
 */
package sg.vallavio.config.listeners;

import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored DJs, keyed by station id.
 */
public class DJsObservable extends ProviderListObservable<DJ> {
    public DJsObservable(String authority) {
        super(RadioactiveContentProvider.getDJsUri(authority), new DJsJsonMarshaller());
    }
}
