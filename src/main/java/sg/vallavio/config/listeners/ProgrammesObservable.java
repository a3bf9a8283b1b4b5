/*
 * Gives the list base class the programmes URI and marshaller, so callers get each owner's
 * programme list and can select one programme by id.
 */
package sg.vallavio.config.listeners;

import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored programmes, keyed by station id.
 */
public class ProgrammesObservable extends ProviderListObservable<Programme> {
    public ProgrammesObservable(String authority) {
        super(RadioactiveContentProvider.getProgrammesUri(authority), new ProgrammeJsonMarshaller());
    }
}
