/*
 * Thin wrapper whose GET passes the URL to HttpUtils.GET with false as the second argument.
 */
package sg.vallavio.utils.http;

public class HttpClient {
	public HttpResponse GET(final String urlStr) {
		return HttpUtils.GET(urlStr, false);
	}
}
