/*
 * Binds the shared Gson setup to List<VideoPlaylist>; the anonymous TypeToken keeps the element
 * type that erasure would otherwise drop.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.videos.VideoPlaylist;

/**
 * JSON form of an owner's video playlists.
 */
public class VideoPlaylistJsonMarshaller extends GsonJsonMarshaller<List<VideoPlaylist>> {
    public VideoPlaylistJsonMarshaller() {
        super(new TypeToken<List<VideoPlaylist>>() {
        }.getType());
    }
}
