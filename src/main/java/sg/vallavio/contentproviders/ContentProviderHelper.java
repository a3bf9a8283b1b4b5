package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

/**
 * Writes values of one content type into {@link RadioactiveContentProvider}, as JSON, one row per
 * owner id.
 */
public class ContentProviderHelper<T> {
    private final ContentResolver resolver;
    private final Uri uri;
    private final JsonMarshaller<T> marshaller;

    public ContentProviderHelper(ContentResolver resolver, Uri uri, JsonMarshaller<T> marshaller) {
        this.resolver = resolver;
        this.uri = uri;
        this.marshaller = marshaller;
    }

    /**
     * Replaces the owner's value; observers of the URI are notified.
     */
    public void store(String ownerId, T value) {
        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.OWNER_ID, ownerId);
        try {
            values.put(RadioactiveContentProvider.JSON, marshaller.toJson(value));
        } catch (ConfigParserException e) {
            throw new IllegalArgumentException("cannot store " + value, e);
        }
        resolver.insert(uri, values);
    }
}
