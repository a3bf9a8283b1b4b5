/*
 * Reads the playout history content type as one list per owner id. It extends ProviderObservable
 * rather than ProviderListObservable, so selectById and selectAllIds are not offered here.
 */
package sg.vallavio.config.listeners;

import java.util.List;

import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored playout histories, keyed by station id.
 */
public class PlayoutHistoryObservable extends ProviderObservable<List<PlayoutHistoryItem>> {
    public PlayoutHistoryObservable(String authority) {
        super(RadioactiveContentProvider.getPlayoutHistoryUri(authority), new PlayoutHistoryMarshaller());
    }
}
