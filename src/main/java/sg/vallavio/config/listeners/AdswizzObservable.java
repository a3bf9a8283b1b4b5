/*
 * Binds the provider's ad zones content type to its JSON marshaller, so the base class loads and
 * emits one AdswizzZones value per owner id.
 */
package sg.vallavio.config.listeners;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored ad zones, keyed by station id.
 */
public class AdswizzObservable extends ProviderObservable<AdswizzZones> {
    public AdswizzObservable(String authority) {
        super(RadioactiveContentProvider.getAdswizzZonesUri(authority), new AdswizzZonesJsonMarshaller());
    }
}
