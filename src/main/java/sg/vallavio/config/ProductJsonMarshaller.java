/*
 * Binds the shared Gson setup to a single Product object rather than to a list.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import sg.vallavio.config.product.Product;

/**
 * JSON form of a product.
 */
public class ProductJsonMarshaller extends GsonJsonMarshaller<Product> {
    public ProductJsonMarshaller() {
        super(new TypeToken<Product>() {
        }.getType());
    }
}
