package sg.vallavio.config.listeners;

import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored video playlists, keyed by product or station id.
 */
public class VideoPlaylistsObservable extends ProviderListObservable<VideoPlaylist> {
    public VideoPlaylistsObservable(String authority) {
        super(RadioactiveContentProvider.getVideoPlaylistsUri(authority), new VideoPlaylistJsonMarshaller());
    }
}
