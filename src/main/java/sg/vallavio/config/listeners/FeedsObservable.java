package sg.vallavio.config.listeners;

import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored feeds, keyed by product or station id.
 */
public class FeedsObservable extends ProviderListObservable<Feed> {
    public FeedsObservable(String authority) {
        super(RadioactiveContentProvider.getFeedsUri(authority), new FeedsJsonMarshaller());
    }
}
