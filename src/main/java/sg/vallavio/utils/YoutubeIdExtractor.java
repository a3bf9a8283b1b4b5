package sg.vallavio.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the video id in a YouTube link: youtube.com/watch?v=ID, youtu.be/ID, youtube.com/embed/ID
 * or youtube.com/v/ID.
 */
public class YoutubeIdExtractor {

	private static final Pattern YOUTUBE_LINK = Pattern.compile(
			"^(?:https?://)?(?:(?:www\\.|m\\.)?youtube\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/|v/)|youtu\\.be/)"
					+ "([A-Za-z0-9_-]{11})(?=[?&#/]|$)");

	/**
	 * The result of an extraction: successful when the link held an id.
	 */
	public static class Result {
		private final String id;

		Result(String id) {
			this.id = id;
		}

		public boolean isSuccessful() {
			return id != null;
		}

		/** The video id, or null when there is none. */
		public String get() {
			return id;
		}
	}

	public Result extractYoutubeId(String url) {
		if (url == null) {
			return new Result(null);
		}
		Matcher m = YOUTUBE_LINK.matcher(url.trim());
		return new Result(m.find() ? m.group(1) : null);
	}
}
