package sg.vallavio.laylio;

import java.net.URL;

import sg.vallavio.config.Colour;

/**
 * One row of the last-songs list: the song's cover, title and artist, with the station's logo as
 * the image to show when the song has no cover.
 */
public class SongListItem {
	private final URL coverUrl;
	private final String title;
	private final String artist;
	private final URL defaultImageUrl;

	/**
	 * The station colour is taken as the callers pass it; the list doesn't show it.
	 */
	public SongListItem(URL coverUrl, String title, String artist, Colour stationColour, URL defaultImageUrl) {
		this.coverUrl = coverUrl;
		this.title = title;
		this.artist = artist;
		this.defaultImageUrl = defaultImageUrl;
	}

	/** The song's own cover address; null when it has none. */
	public String getImageString() {
		return coverUrl == null ? null : coverUrl.toString();
	}

	public String getDefaultImageString() {
		return defaultImageUrl == null ? null : defaultImageUrl.toString();
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}
}
