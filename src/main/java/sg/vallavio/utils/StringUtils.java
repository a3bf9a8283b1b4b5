/*
 * Null-tolerant string helpers: conversions between null and the empty string, and UTF-8 URL
 * decoding that wraps the checked exception in an unchecked one.
 */
package sg.vallavio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {

	public static boolean IsNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String EmptyIfNull(String s) {
		return s == null ? "" : s;
	}

	public static String NullIfEmpty(String s) {
		return IsNullOrEmpty(s) ? null : s;
	}

	/**
	 * Decodes a URL-encoded UTF-8 string.
	 */
	public static String URLDecode(String s) {
		try {
			// '+' decodes to a space, and a malformed escape such as %zz throws
			// IllegalArgumentException.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
