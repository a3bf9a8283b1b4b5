package sg.vallavio.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP status with the body as bytes and its content type. Status -1 means the request failed.
 */
public class HttpResponse {
	public int status;
	public byte[] content;
	public String contentType;

	public HttpResponse(int status) {
		this(status, null, null);
	}

	public HttpResponse(int status, byte[] content, String contentType) {
		this.status = status;
		this.content = content;
		this.contentType = contentType;
	}

	/**
	 * The body as text (HttpUtils stores text in the platform charset); null without a body.
	 */
	public String contentToString() {
		return content == null ? null : new String(content);
	}

	/**
	 * The body as a JSON object; an empty one when there is no body or it isn't a JSON object.
	 */
	public JSONObject contentToJSONObject() {
		if (content != null) {
			try {
				return new JSONObject(contentToString());
			} catch (JSONException e) {
				// not JSON: fall through
			}
		}
		return new JSONObject();
	}
}
