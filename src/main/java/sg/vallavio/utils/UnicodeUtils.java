/*
 * Reads a stream or file as text in the given charset, or the platform default when it is null,
 * and returns that text encoded as bytes in the platform default charset. The file methods open
 * the file and pass it to the stream reader.
 */
package sg.vallavio.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class UnicodeUtils {
	public static byte[] ReadUnicodeDataFromStream(final InputStream is) {
		return ReadUnicodeDataFromStream(is,null);
	}
	
	public static byte[] ReadUnicodeDataFromStream(final InputStream is, final Charset charsetOrNull) {
		final StringBuffer b = new StringBuffer();
		int ch;
		byte[] bytes = null;

		Reader in = null;
		try {
			if (charsetOrNull != null)
				in = new InputStreamReader(is, charsetOrNull);
			else
				in = new InputStreamReader(is);

			// Each read returns one UTF-16 unit, and appendCodePoint keeps a lone surrogate value
			// as a single char, so surrogate pairs join up again in the buffer.
			while ((ch = in.read()) != -1) {
				b.appendCodePoint(ch);
			}
			// getBytes uses the platform default charset, not charsetOrNull, so the output
			// encoding can differ from the input encoding.
			bytes = b.toString().getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		// Stays null if reading threw an IOException.
		return bytes;
	}
	
	public static byte[] ReadUnicodeDataFromFile(final String fileName) {
		return ReadUnicodeDataFromFile(fileName,null);
	}
	
	public static byte[] ReadUnicodeDataFromFile(final String fileName,final Charset charsetOrNull) {
		byte[] bytes = null;

		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			// Closing the reader inside the stream method also closes this FileInputStream. A
			// missing file makes this return null.
			bytes = UnicodeUtils.ReadUnicodeDataFromStream(is,charsetOrNull);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
