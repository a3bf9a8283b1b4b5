package sg.vallavio.config.listeners;

import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored audio playlists, keyed by product or station id.
 */
public class PlaylistsObservable extends ProviderListObservable<Playlist> {
    public PlaylistsObservable(String authority) {
        super(RadioactiveContentProvider.getPlaylistsUri(authority), new PlaylistJsonMarshaller());
    }
}
