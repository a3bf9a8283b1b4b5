/*
 * Turns a stream metadata string into an ad request and reports the fetched response to listeners.
 * extractAdswizzParamFromMetadata drives the flow: extractAdswizzMeta pulls duration, insertion
 * type and context out of the text. The prepare methods then build request URLs from zone ids in
 * the shared AdswizzZones, and getAdswizzResponse fetches the image URL on an AsyncTask. Only an
 * HTTP 200 reply produces a callback, delivered to each listener registered when the reply
 * arrives.
 */
package sg.vallavio.adwizz;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import sg.vallavio.Constants;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

public class AdswizzProcessor {

	public static final String ADSWIZZ_KEY = "adw_ad=";
	public static final String METADATA_KEY = "metadata=";
	public static final String CONTEXT_KEY = "adswizzContext=";
	public static final String DURATION_KEY = "durationMilliseconds";
	public static final String INSERTION_KEY = "insertionType";
	/**
	 * Separates a key from its quoted value. Value parsing steps one character past this marker's
	 * start, which skips only the '=' and leaves the quote for a later removal.
	 */
	public static final String SEPARATOR = "='";
	private AdswizzZones adswizzZones;
	/**
	 * Listeners are called in registration order, and one registered twice is called twice.
	 */
	private ArrayList<AdswizzProcessorListener> listeners = new ArrayList<AdswizzProcessorListener>();

	public AdswizzProcessor(AdswizzZones adswizzZones) {
		super();
		this.adswizzZones = adswizzZones;
	}

	public void registerListener(AdswizzProcessorListener listener) {
		this.listeners.add(listener);
	}

	public void unregisterListener(AdswizzProcessorListener listener) {
		this.listeners.remove(listener);
	}

	private void notifyAdswizzProcessed(AdswizzInfo adswizzInfo) {
		for (AdswizzProcessorListener adswizzProcessorListener : listeners) {
			adswizzProcessorListener.adswizzProcessor__onAdswizzProcessed(adswizzInfo);
		}
	}

	public void getAdswizzData(){
	}

	/**
	 * Holds the three values parsed from metadata; a duration of -1 or a null field means that
	 * value was not found.
	 */
	public class AdswizzMeta{
		int durationMillis;
		AdswizzInsertionType insertionType;
		String adswizzContext;
		public AdswizzMeta(int durationMillis, AdswizzInsertionType insertionType,
						   String adswizzContext) {
			super();
			this.durationMillis = durationMillis;
			this.insertionType = insertionType;
			this.adswizzContext = adswizzContext;
		}

		public int getDurationMillis() {
			return durationMillis;
		}
		public AdswizzInsertionType getInsertionType() {
			return insertionType;
		}
		public String getAdswizzContext() {
			return adswizzContext;
		}

	}
	/**
	 * fullMetadata must not be null. Returns null unless all three markers appear somewhere in the
	 * text. Otherwise it splits on ';' and tests each segment for every key independently, so a
	 * later segment with the same key overwrites an earlier value. Values no segment supplies stay
	 * -1 or null.
	 */
	public AdswizzMeta extractAdswizzMeta(String fullMetadata) {
		if(!fullMetadata.contains(ADSWIZZ_KEY) ||
				!fullMetadata.contains(CONTEXT_KEY) || 
				!fullMetadata.contains(METADATA_KEY)) return null;

		int durationMillis = -1;
		AdswizzInsertionType insertionType = null;
		String adswizzContext = null;
		String[] metaInfo = fullMetadata.split(";");
		for (int count=0; count < metaInfo.length ; count++) {
			String segment = metaInfo[count];
			if(segment.contains(METADATA_KEY)){
				// Example: metadata='adswizzContext=abc' loses its quotes to become
				// metadata=adswizzContext=abc, and the text after the last adswizzContext= gives
				// abc.
				if(segment.contains(CONTEXT_KEY)){
					String cleaned = segment.replace("'", "");
					int start = cleaned.lastIndexOf(CONTEXT_KEY)+CONTEXT_KEY.length();
					int end = cleaned.length();
					adswizzContext = cleaned.substring(start, end);
				}else{
					// Without the context marker, the value is whatever follows the first '='
					// after stripping. For example, metadata='x=y' gives y, while text with no '='
					// is kept whole because indexOf returns -1 and -1+1 is 0.
					String cleaned = segment.replace(METADATA_KEY, "").trim().replace("'", "").replace("\"", "").replace("comment=", "");
					adswizzContext = cleaned.substring(cleaned.indexOf("=")+1, cleaned.length());
				}
				
			}
			if(segment.contains(DURATION_KEY)){
				// Example: durationMilliseconds='15000' yields '15000', then 15000 once the quotes
				// are removed. A non-numeric value leaves durationMillis unchanged.
				String value = segment.substring(segment.indexOf(SEPARATOR)+1, segment.length());
				value = value.replace("'", "");
				try {
					durationMillis = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			if(segment.contains(INSERTION_KEY)){
				String value = segment.substring(segment.indexOf(SEPARATOR)+1, segment.length());
				value = value.replace("'", "");
				try {
					// valueOf is case-sensitive, so only exact names such as midroll match.
					// Anything else is logged and leaves insertionType as it was.
					insertionType = AdswizzInsertionType.valueOf(value);
				} catch (IllegalArgumentException e) {
					Log.e(Constants.LOG_TAG, "Unable To Distinguish Insertion Type");
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		return new AdswizzMeta(durationMillis, insertionType, adswizzContext);
	}
	
	public void extractAdswizzParamFromMetadata(String fullMetadata){
		AdswizzMeta adswizzMeta = extractAdswizzMeta(fullMetadata);
		if(adswizzMeta == null) return;
		// Without a context, no request is made and no listener is called.
		if(StringUtils.IsNullOrEmpty(adswizzMeta.getAdswizzContext())) return;
		String imageAfrUrl = prepareImageAfrUrl(adswizzMeta.getInsertionType(), adswizzMeta.getAdswizzContext());
		String textAfrUrl = prepareTextAfrUrl(adswizzMeta.getInsertionType(), adswizzMeta.getAdswizzContext());
		getAdswizzResponse(imageAfrUrl, textAfrUrl, adswizzMeta.getDurationMillis());
	}
	
	/**
	 * Returns an empty string when no zones were given. Example: base B, preroll zone 42, context
	 * abc and time T give B42&context=abc&cb=T. Fallback or a null type leaves the zone id out,
	 * and cb changes with each call.
	 */
	private String prepareImageAfrUrl(AdswizzInsertionType insertionType, String context){
		String fullAFRUrlForImage = "";
		if(adswizzZones != null){
			String zoneId_Str = null;
			// metadata without an insertion type leaves the zone id empty
			if(insertionType != null){
				switch (insertionType) {
				case preroll:
					zoneId_Str = String.valueOf(adswizzZones.getImage300x250PrerollZoneId());
					break;
				case midroll:
					zoneId_Str = String.valueOf(adswizzZones.getImage300x250MidrollZoneId());
					break;
				}
			}
			fullAFRUrlForImage =  adswizzZones.getAfrBaseUrl() +
						StringUtils.EmptyIfNull(zoneId_Str) + 
						"&context=" + StringUtils.EmptyIfNull(context)+"&cb="+System.currentTimeMillis();
		}
		return fullAFRUrlForImage;
	}

	/**
	 * Builds the same layout as the image URL, but with the text zone ids.
	 */
	private String prepareTextAfrUrl(AdswizzInsertionType insertionType, String context){
		String fullTextAfrUrl = "";
		if(adswizzZones != null){
			String zoneId_Str = null;
			if(insertionType != null){
				switch (insertionType) {
				case preroll:
					zoneId_Str = String.valueOf(adswizzZones.getTextPrerollZoneId());
					break;
				case midroll:
					zoneId_Str = String.valueOf(adswizzZones.getTextMidrollZoneId());
					break;
				}
			}
			fullTextAfrUrl =  adswizzZones.getAfrBaseUrl() +
					StringUtils.EmptyIfNull(zoneId_Str) + 
					"&context=" + StringUtils.EmptyIfNull(context)+"&cb="+System.currentTimeMillis();
		}
		return fullTextAfrUrl;
	}

	/**
	 * The duration is set before the empty-URL check. An empty URL (no zones) still returns before
	 * any fetch, so no listener hears of it.
	 */
	private void getAdswizzResponse(final String url, final String textUrl, int adsDuration){
		final AdswizzInfo adswizzInfo = new AdswizzInfo();
		Log.e(Constants.LOG_TAG, "AdswizzInfo Ad URL : " + url);
		Log.e(Constants.LOG_TAG, "AdswizzInfo Text URL : " + textUrl);
		Log.e(Constants.LOG_TAG, "AdswizzInfo Ad duration : " + adsDuration);
		adswizzInfo.setAdsDuration(adsDuration);
		if(StringUtils.IsNullOrEmpty(url)) return;
		AsyncTask<Void, Integer, HttpResponse> afrHttpCaller = new AsyncTask<Void, Integer, HttpResponse>(){
			@Override
			protected HttpResponse doInBackground(Void... params) {
				return HttpUtils.GET(url, false);
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if(result != null && result.status == 200){
					String afrHtmlContent = result.contentToString();
					adswizzInfo.setRawAfrHtmlResponse(afrHtmlContent);
					notifyAdswizzProcessed(adswizzInfo);
				}else if (result == null) {
					Log.e(Constants.LOG_TAG, "Adswizz result is null");
				}else{
					Log.e(Constants.LOG_TAG, "Adswizz result status: "+result.status);
					Log.e(Constants.LOG_TAG, "Adswizz result object: "+result.contentToJSONObject().toString());
				}
			}
			
		};
		afrHttpCaller.execute(null, null, null);
	}
	
	private void hitImpressionUrl(final String impressionUrl) {
		AsyncTask<Void, Integer, HttpResponse> afrHttpCaller = new AsyncTask<Void, Integer, HttpResponse>() {
			@Override
			protected HttpResponse doInBackground(Void... params) {
				return HttpUtils.GET(impressionUrl, false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
			}

		};
		afrHttpCaller.execute(null, null, null);

	}
}
