/*
 * Carries one ad result: ad URLs, a duration in milliseconds, insertion and media kinds, a context
 * string and the raw response HTML. It also converts that result to and from org.json. toJSON
 * writes each field under the private key constants, and the JSONObject constructor reads them
 * back with the opt getters, so both sides must use matching keys. equals and hashCode cover the
 * same eight fields.
 */
package sg.vallavio.adwizz;

import org.json.JSONException;
import org.json.JSONObject;

public class AdswizzInfo {
	private static final String RAW_AFR_HTML_RESPONSE = "afrHtml";
	private static final String ADS_FULL_URL = "adsUrl";
	private static final String IMG_URL_KEY = "adUrl";
	private static final String IMG_KEY = "adImgUrl";
	private static final String CLICKTHRU_KEY = "clickthruUrl";
	private static final String DURATION_KEY = "duration_millis";
	private static final String INSERTION_KEY = "insertion_type";
	private static final String AD_TYPE_KEY = "adType";
	private static final String CONTEXT_KEY = "adswizzContext";

	private String adsFullUrl = "";
	private String adswizzContext = "";
	private String adsImageUrl = "";
	private String clickThruUrl = "";
	/**
	 * -1 marks a duration that was never set. The JSON constructor instead yields 0 when the key
	 * is absent, because optInt defaults to 0.
	 */
	private int adsDuration = -1;
	/**
	 * Null until set or read from JSON; null means the kind is unknown.
	 */
	private AdswizzInsertionType insertionType;
	private AdswizzMediaType mediaType;
	private String rawAfrHtmlResponse = "";

	public String getAdsFullUrl() {
		return adsFullUrl;
	}

	public void setAdsFullUrl(String adsUrl) {
		this.adsFullUrl = adsUrl;
	}

	public String getRawAfrHtmlResponse() {
		return rawAfrHtmlResponse;
	}

	public void setRawAfrHtmlResponse(String rawAfrHtmlResponse) {
		this.rawAfrHtmlResponse = rawAfrHtmlResponse;
	}

	public String getAdsImageUrl() {
		return adsImageUrl;
	}

	public void setAdsImageUrl(String adsImageUrl) {
		this.adsImageUrl = adsImageUrl;
	}

	public String getClickThruUrl() {
		return clickThruUrl;
	}

	public void setClickThruUrl(String clickThruUrl) {
		this.clickThruUrl = clickThruUrl;
	}

	public int getAdsDuration() {
		return adsDuration;
	}

	public void setAdsDuration(int adsDuration) {
		this.adsDuration = adsDuration;
	}

	public AdswizzInsertionType getInsertionType() {
		return insertionType;
	}

	public void setInsertionType(AdswizzInsertionType insertionType) {
		this.insertionType = insertionType;
	}

	public AdswizzMediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(AdswizzMediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String getAdswizzContext() {
		return adswizzContext;
	}

	public void setAdswizzContext(String adswizzContext) {
		this.adswizzContext = adswizzContext;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Enum fields are stored as the enum objects, whose string form is the constant name that the
	 * JSON constructor later passes to valueOf. A null field leaves its key out, because org.json
	 * removes a key that is put with null.
	 */
	public JSONObject toJSON() {
		JSONObject retJson = new JSONObject();
		try {
			retJson.put(ADS_FULL_URL, adsFullUrl);
			retJson.put(IMG_KEY, adsImageUrl);
			retJson.put(CLICKTHRU_KEY, clickThruUrl);
			retJson.put(DURATION_KEY, adsDuration);
			retJson.put(INSERTION_KEY, insertionType);
			retJson.put(AD_TYPE_KEY, mediaType);
			retJson.put(CONTEXT_KEY, adswizzContext);
			retJson.put(RAW_AFR_HTML_RESPONSE, rawAfrHtmlResponse);
			// The image URL is written a second time under adUrl, but the constructor reads back
			// only adImgUrl.
			retJson.put(IMG_URL_KEY, adsImageUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	public AdswizzInfo() {
		super();
	}

	/**
	 * A null argument leaves every field at its default. Missing string keys become empty strings
	 * through optString. An insertion or media name that matches no enum constant makes valueOf
	 * throw IllegalArgumentException out of the constructor.
	 */
	public AdswizzInfo(JSONObject jsonObject) {
		super();
		if(jsonObject != null){
			this.adsImageUrl = jsonObject.optString(IMG_KEY);
			this.clickThruUrl = jsonObject.optString(CLICKTHRU_KEY);
			this.adsDuration = jsonObject.optInt(DURATION_KEY);
			this.adswizzContext = jsonObject.optString(CONTEXT_KEY);
			this.adsFullUrl = jsonObject.optString(ADS_FULL_URL);
			this.rawAfrHtmlResponse = jsonObject.optString(RAW_AFR_HTML_RESPONSE);
			String json_insertionType = jsonObject.optString(INSERTION_KEY);
			// An empty name means the key was absent, so the enum stays null instead of reaching
			// valueOf.
			if(!json_insertionType.isEmpty()){
				this.insertionType = AdswizzInsertionType.valueOf(json_insertionType);
			}
			String json_mediaType = jsonObject.optString(AD_TYPE_KEY);
			if(!json_mediaType.isEmpty()){
				this.mediaType = AdswizzMediaType.valueOf(json_mediaType);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AdswizzInfo that = (AdswizzInfo) o;

		// Strings are compared by content, with null matching only null. The enums compare by
		// identity, which is enough because each constant is a single instance.
		if (adsDuration != that.adsDuration)
			return false;
		if (adsFullUrl != null ? !adsFullUrl.equals(that.adsFullUrl) : that.adsFullUrl != null)
			return false;
		if (adswizzContext != null ? !adswizzContext.equals(that.adswizzContext) : that.adswizzContext != null)
			return false;
		if (adsImageUrl != null ? !adsImageUrl.equals(that.adsImageUrl) : that.adsImageUrl != null)
			return false;
		if (clickThruUrl != null ? !clickThruUrl.equals(that.clickThruUrl) : that.clickThruUrl != null)
			return false;
		if (rawAfrHtmlResponse != null ? !rawAfrHtmlResponse.equals(that.rawAfrHtmlResponse) : that.rawAfrHtmlResponse != null)
			return false;
		if (insertionType != that.insertionType)
			return false;
		return mediaType == that.mediaType;

	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals with the usual multiply-by-31 scheme, where a null
		// field adds 0, so equal objects get equal hashes.
		int result = adsFullUrl != null ? adsFullUrl.hashCode() : 0;
		result = 31 * result + (adswizzContext != null ? adswizzContext.hashCode() : 0);
		result = 31 * result + (adsImageUrl != null ? adsImageUrl.hashCode() : 0);
		result = 31 * result + (clickThruUrl != null ? clickThruUrl.hashCode() : 0);
		result = 31 * result + adsDuration;
		result = 31 * result + (rawAfrHtmlResponse != null ? rawAfrHtmlResponse.hashCode() : 0);
		result = 31 * result + (insertionType != null ? insertionType.hashCode() : 0);
		result = 31 * result + (mediaType != null ? mediaType.hashCode() : 0);
		return result;
	}
}
