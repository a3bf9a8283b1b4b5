package sg.vallavio.config.listeners;

import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.events.Event;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored events, keyed by product or station id.
 */
public class EventsObservable extends ProviderListObservable<Event> {
    public EventsObservable(String authority) {
        super(RadioactiveContentProvider.getEventsUri(authority), new EventJsonMarshaller());
    }
}
