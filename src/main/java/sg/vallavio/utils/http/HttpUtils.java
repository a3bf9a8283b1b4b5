package sg.vallavio.utils.http;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import sg.vallavio.Constants;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.UnicodeUtils;

public class HttpUtils
{
	public interface ResultListener { void onResult(HttpResponse result); }

	/**
	 * Milliseconds, passed straight to setReadTimeout, while the timeout arguments elsewhere are
	 * in seconds.
	 */
	public static final int kDefaultTimeout = 30000;
	
	public static HttpResponse POST(String content, String postURL, String contentType, int timeout) {
		return POST(content, postURL, contentType, timeout, null, null);
	}
	
	public static HttpResponse POST(String content, String postURL, String contentType, int timeout, Charset charset) {
		return POST(content, postURL, contentType, timeout, charset, null);
	}

	/**
	 * HTTP POST request with a text payload.
	 * 
	 * @param content The payload
	 * @param postURL The URL to POST
	 * @param contentType The content type for the Content-Type header
	 * @param timeout timeout in seconds (<= 0 for default)
	 * @param charset the charset declared in the Content-Type header and used to parse the response
	 * @param headers additional HTTP headers to apply to the request
	 * @return An HttpResponse object with the HTTP status code, error message or content and content type.
	 */
	public static HttpResponse POST(String content, String postURL, String contentType, int timeout, Charset charset, Map<String,String> headers) {
		HttpResponse response;
		DataOutputStream ostream = null;
		HttpURLConnection con = null;

		try {
			URL url = new URL(postURL);
			con = (HttpURLConnection) url.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType + "; charset=" + (charset != null ? charset.name().toLowerCase() : "utf-8"));
			// Only the read timeout is set. For example, timeout 10 gives 10000 ms, and 0 or less
			// gives kDefaultTimeout (30000 ms).
			con.setReadTimeout(timeout <= 0 ? kDefaultTimeout : timeout * 1000);
			// These are applied after Content-Type, so a "Content-Type" entry here replaces the
			// one built above.
			if (headers != null && !headers.isEmpty()) {
				for(Map.Entry<String, String> et : headers.entrySet()) {
					con.setRequestProperty(et.getKey(), et.getValue());
				}
			}
			
			ostream = new DataOutputStream(con.getOutputStream());
			ostream.write(content.getBytes(charset != null ? charset : Charset.forName("utf-8")));
			ostream.flush();
			ostream.close();
			// Cleared so the finally block does not flush and close an already-closed stream.
			ostream = null;

			// The body is read fully here, before the finally block disconnects the connection.
			response = readFromConnection(con, false, charset);
		}
		catch(Exception ex) {
			Log.e(Constants.LOG_TAG, "Error while POSTing to " + postURL);
			ex.printStackTrace();
			response = new HttpResponse(-1);
		}
		finally {
			if (ostream != null) {
				try { ostream.flush(); ostream.close(); } catch(IOException ioe) {}
			}
			if (con != null)
				con.disconnect();
		}
		
		return response;
	}
	
	public static HttpResponse POST(byte[] data, String postURL, String contentType, int timeout) {
		return POST(data, postURL, contentType, timeout, null);
	}
	
	/**
	 * HTTP POST request for binary data.
	 * 
	 * @param data The payload
	 * @param postURL The URL to POST
	 * @param contentType The content type for the Content-Type header
	 * @param timeout timeout in seconds (<= 0 for default)
	 * @param charset the charset declared in the Content-Type header and used to parse the response
	 * @return An HttpResponse object with the HTTP status code, error message or content and content type.
	 */
	public static HttpResponse POST(byte[] data, String postURL, String contentType, int timeout, Charset charset) {
		HttpResponse response;
		DataOutputStream ostream = null;
		HttpURLConnection con = null;

		try {
			URL url = new URL(postURL);
			con = (HttpURLConnection) url.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType + "; charset=" + (charset != null ? charset.name().toLowerCase() : "utf-8"));
			con.setReadTimeout(timeout <= 0 ? kDefaultTimeout : timeout * 1000);
			
			ostream = new DataOutputStream(con.getOutputStream());
			ostream.write(data);
			ostream.flush();
			ostream.close();
			ostream = null;

			response = readFromConnection(con, false, charset);
		}
		catch(Exception ex) {
			Log.e(Constants.LOG_TAG, "Error while POSTing to " + postURL);
			ex.printStackTrace();
			response = new HttpResponse(-1);
		}
		finally {
			if (ostream != null) {
				try { ostream.flush(); ostream.close(); } catch(IOException ioe) {}
			}
			if (con != null)
				con.disconnect();
		}
		
		return response;
	}
	
	public static HttpResponse GET(String urlString, boolean isFile) {
		// 0 selects the default timeout; the timeout argument is in seconds
		return GET(urlString, 0, null, null, null, isFile);
	}
	
	public static HttpResponse GET(String urlString, boolean isFile, Map<String,String> headers) {
		return GET(urlString, 0, null, null, headers, isFile);
	}

	/**
	 * HTTP GET request.
	 * 
	 * @param urlString The URL string.
	 * @param timeout The HTTP timeout in seconds (<= 0 for default)
	 * @param contentType If not null this value will be used as the Content-Type header in the HTTP request.
	 * @param charset The charset declared in the Content-Type header and used to parse the response
	 * @param headers Additional headers to include in the request
	 * @param readHasBinary If true the result will be expected to be binary.
	 * @return An HttpResponse object with the HTTP status code and the text or raw binary content.
	 */
	public static HttpResponse GET(String urlString, int timeout, String contentType, Charset charset, Map<String,String> headers, boolean readHasBinary) {
		HttpResponse response;
		HttpURLConnection c = null;
 
		try {
			URL url = new URL(urlString);
			c = (HttpURLConnection) url.openConnection();
			c.setDefaultUseCaches(false);
			c.setUseCaches(false);
			c.setReadTimeout(timeout <= 0 ? kDefaultTimeout : timeout * 1000);
			
			if (contentType != null)
				c.addRequestProperty("Content-Type", contentType + "; charset=" + (charset != null ? charset.name().toLowerCase() : "utf-8"));
			
			if (headers != null && !headers.isEmpty()) {
				for(Map.Entry<String, String> et : headers.entrySet()) {
					// setRequestProperty replaces any Content-Type added above with
					// addRequestProperty.
					c.setRequestProperty(et.getKey(), et.getValue());
				}
			}

			response = readFromConnection(c, readHasBinary, charset);
		}
		catch(Exception ex) {
			Log.e(Constants.LOG_TAG, "Error while GETting from:" + urlString);
			ex.printStackTrace();
			response = new HttpResponse(-1);
		}
		finally {
			if (c != null)
                c.disconnect();
		}
		
		return response;
	}

	public static HttpResponse readFromConnection(HttpURLConnection c, boolean readHasBinary) {
		return readFromConnection(c, readHasBinary, null);
	}
	
	/**
	 * content is a String when readHasBinary is false and a byte[] when it is true. Any exception
	 * yields HttpResponse(-1), and the real status appears only in the log.
	 */
	public static HttpResponse readFromConnection(HttpURLConnection c, boolean readHasBinary, Charset charset) {
		InputStream istream = null;
		OutputStream ostream = null;
		HttpResponse response;
		int responseCode = -1;
		
		try {
			responseCode = c.getResponseCode();
			
			response = new HttpResponse(responseCode, null, c.getContentType());

			// For 400 and above, the body comes from the error stream, so error pages are still
			// returned as content.
			if (response.status < 400)
				istream = c.getInputStream();
			else
				istream = c.getErrorStream();
			
			// An error status without a body has no error stream; its status is still returned.
			if (istream == null)
				return response;
			if (!readHasBinary)
				response.content = UnicodeUtils.ReadUnicodeDataFromStream(istream, charset);
			else {
				ostream = new ByteArrayOutputStream();
                byte[] buffer = new byte[32*1024];
				int readBytes;

				while((readBytes = istream.read(buffer)) != -1)
					ostream.write(buffer, 0, readBytes);
				
				response.content = ((ByteArrayOutputStream)ostream).toByteArray();
			}
		}
		catch(Exception ex) {
			Log.e(Constants.LOG_TAG, "Error reading from:" + c.getURL().toString() + " -> " + responseCode + "::" + ex.getMessage());
			ex.printStackTrace();
			response = new HttpResponse(-1);
		}
		finally {
			if (istream != null)
                try { istream.close(); } catch(IOException ioe) {}
			if (ostream != null)
                try { ostream.close(); } catch(IOException ioe) {}
		}
		
		return response;
	}

	/**
	 * Read data from the given URL and write it to the given output stream.
	 * 
	 * @param urlString The URL string
	 * @param os The output stream
	 * @return 0 on success, error code otherwise.
	 */
	public static int GET2OS(String urlString, OutputStream os) {
		InputStream is = null;
		HttpURLConnection c = null;
		int httpResult = -1;
		
		try {
			String theUrl = urlString;
			if (!theUrl.contains("?"))
				theUrl += "?";
			theUrl += "&_=" + System.currentTimeMillis();
			
			URL url = new URL(theUrl);
			c = (HttpURLConnection) url.openConnection();
			c.setDefaultUseCaches(false);
			c.setUseCaches(false);
			
			httpResult = c.getResponseCode();
			
			// Only 200 copies the body and maps to 0. Any other status code is returned as is, and
			// an IOException returns -1.
			if (httpResult == HttpURLConnection.HTTP_OK) {
				is = c.getInputStream();
                byte[] buffer = new byte[32*1024];
				int readBytes;

				while((readBytes = is.read(buffer)) != -1)
					os.write(buffer, 0, readBytes);
				
				httpResult = 0;
			}
		}
		catch(IOException ioe) {
			Log.e(Constants.LOG_TAG, "Error while GETting from:" + urlString + " to OS");
			ioe.printStackTrace();
			httpResult = -1;
		}
		finally {
			if (is != null)
                try { is.close(); } catch(IOException ioe) {}
			if (c != null)
                c.disconnect();
		}

		return httpResult;
	}
	
	/**
	 * Download and save a remote file to a local file.
	 * 
	 * @param fileName The path where to save the downloaded file
	 * @param urlString The URL to download
	 * @return 0 on success, error code otherwise.
	 */
	public static int GET2File(String fileName, String urlString) {
		int err;
		OutputStream os = null;
		// The download goes to a sibling ".temp" file first, so the target is replaced only after
		// the whole body has arrived.
		File tempFile = new File(fileName + ".temp");
		
		try {
			os = new FileOutputStream(tempFile);

			// A nonzero value here is passed through unchanged: an HTTP status or -1.
			if((err = GET2OS(urlString, os)) == 0) {
				// File download successful
				try { os.close(); os = null; } catch(IOException ioe) {}

				File renameTarget = new File(fileName);
				if(renameTarget.exists()) {
					// Delete old file
					try { renameTarget.delete(); } catch(Exception ex) { ex.printStackTrace(); }
				}

				// Rename downloaded temp file
				boolean success = tempFile.renameTo(renameTarget);

				if(!success) {
					// Rename failed, delete the current temp file
					tempFile.delete();
				}

				// Returns 0 when the rename succeeded and -2 when the rename failed.
				err = success ? 0 : -2;
			}
		}
		catch(Exception ex) {
			Log.e(Constants.LOG_TAG, "Error while GETting from:" + urlString + " to " + fileName);
			ex.printStackTrace();
			err = -1;
		}
		finally {
			if(os != null) {
                try { os.close(); } catch(IOException ioe) {}
            }
		}

		return err;
	}
	
	/**
	 * Reads the Content-Type field from a GET request on the given URL.
	 * This method makes a raw request and parses the response header locally.
	 * 
	 * @param url The url to extract the header field from
	 * @return The value of the Content-Type HTTP header, or null in case of error
	 */
	public static String GetContentType(String url) {
		String type = null;
		Socket socket = null;
		
		try {
			URL mUrl = new URL(url);
			int port = mUrl.getPort();
			if(port <= 0)
                port = mUrl.getDefaultPort();

			String host = mUrl.getHost();
			if("https".equalsIgnoreCase(mUrl.getProtocol())) {
				socket = SSLSocketFactory.getDefault().createSocket(host, port);
				if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession()))
					throw new SSLPeerUnverifiedException("Host name does not match the certificate: " + host);
			} else
				socket = new Socket(host, port);
			// Each readLine waits at most 5 seconds.
			socket.setSoTimeout(5000);

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()), 1024);
			PrintWriter outw = new PrintWriter(socket.getOutputStream(), false);

			String res;
			if(StringUtils.IsNullOrEmpty(mUrl.getPath()))
                res = "/";
			else
                res = mUrl.getPath();
			if(mUrl.getQuery() != null)
                res += "?" + mUrl.getQuery();

			// HTTP/1.0 asks the server to close the connection after the response, so readLine
			// eventually returns null.
			outw.print("GET " + res + " HTTP/1.0\r\n");
			outw.print("Host: " + host + "\r\n");
			outw.print("Accept: */*\r\n");
			outw.print("\r\n");
			outw.flush();

			// totalRead counts characters without line terminators. The scan ends after about 1024
			// of them, at end of stream, or at the first matching line.
			long totalRead = 0;
			int maxBuffer = 1024;
			String regex = "Content-Type\\s*:\\s*(.+)?[\r\n]*";
			Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			while(totalRead < maxBuffer) {
				String line = in.readLine();
				// The blank line ends the headers.
				if(line == null || line.isEmpty())
                    break;

				totalRead += line.length();

				Matcher matcher = pattern.matcher(line);
				// find() matches anywhere in a header line.
				if(matcher.find()) {
					type = matcher.group(1).trim();
					break;
				}
			}
		}
		catch(Exception ex) {
			type = null;
			Log.e(Constants.LOG_TAG, "Error while GETting content type from:" + url);
			ex.printStackTrace();
		}
		finally {
			if(socket != null) {
				try { socket.close(); } catch(IOException e) { e.printStackTrace(); }
			}
		}

		return type;
	}

	/**
	 * The response is discarded. A null or empty URL sends nothing.
	 */
	public static void PINGUrl(String urlString) {
		if (!StringUtils.IsNullOrEmpty(urlString))
			GET(urlString, false);
	}

	public static void PINGUrl(String urlString, Map<String,String> headers) {
		if (!StringUtils.IsNullOrEmpty(urlString))
			GET(urlString, 0, null, null, headers, false);
	}
	
	public static void PINGUrlInBackground(final String urlString) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				PINGUrl(urlString);
			}
		});

		thread.start();
	}

	public static void PINGUrlInBackground(final String urlString, final Map<String,String> headers) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				PINGUrl(urlString, headers);
			}
		});

		thread.start();
	}

	/**
	 * When handler is given, the listener runs on the handler's thread. Otherwise it runs on the
	 * worker thread.
	 */
	public static void GETInBackground(final String urlString, final boolean isFile, final ResultListener listener, final Handler handler) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				final HttpResponse result = GET(urlString, isFile);
				
				if(listener != null) {
					if(handler != null) {
						handler.post(new Runnable() {
							public void run() {
								listener.onResult(result);
							}
						});
					}
					else
						listener.onResult(result);
				}
			}
		});
		
		thread.start();
	}
}
