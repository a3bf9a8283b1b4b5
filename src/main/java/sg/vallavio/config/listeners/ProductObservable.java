/*
 * Loads the products content type, one Product per owner id, through the base class; the authority
 * decides which provider the URI addresses.
 */
package sg.vallavio.config.listeners;

import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.product.Product;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored products, keyed by product id.
 */
public class ProductObservable extends ProviderObservable<Product> {
    public ProductObservable(String authority) {
        super(RadioactiveContentProvider.getProductsUri(authority), new ProductJsonMarshaller());
    }
}
