package sg.vallavio.config.listeners;

import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored photo albums, keyed by product or station id.
 */
public class PhotoAlbumsObservable extends ProviderListObservable<PhotoAlbum> {
    public PhotoAlbumsObservable(String authority) {
        super(RadioactiveContentProvider.getPhotoAlbumsUri(authority), new PhotoAlbumJsonMarshaller());
    }
}
