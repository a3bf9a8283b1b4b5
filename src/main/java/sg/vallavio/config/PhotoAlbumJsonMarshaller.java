/*
 * Binds the shared Gson setup to List<PhotoAlbum>; the anonymous TypeToken keeps the element type
 * that erasure would otherwise drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

/**
 * JSON form of an owner's photo albums.
 */
public class PhotoAlbumJsonMarshaller extends GsonJsonMarshaller<List<PhotoAlbum>> {
    public PhotoAlbumJsonMarshaller() {
        super(new TypeToken<List<PhotoAlbum>>() {
        }.getType());
    }
}
