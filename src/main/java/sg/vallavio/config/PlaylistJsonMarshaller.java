/*
 * Binds the shared Gson setup to List<Playlist>; the anonymous TypeToken keeps the element type
 * that erasure would otherwise drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.playlists.Playlist;

/**
 * JSON form of an owner's audio playlists.
 */
public class PlaylistJsonMarshaller extends GsonJsonMarshaller<List<Playlist>> {
    public PlaylistJsonMarshaller() {
        super(new TypeToken<List<Playlist>>() {
        }.getType());
    }
}
