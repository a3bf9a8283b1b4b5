/*
 * Reads the stations content type as a list of Station per owner id. Unlike the list observables,
 * it offers no lookup of a single station by id.
 */
package sg.vallavio.config.listeners;

import java.util.List;

import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored station lists, keyed by product id.
 */
public class StationsObservable extends ProviderObservable<List<Station>> {
    public StationsObservable(String authority) {
        super(RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller());
    }
}
