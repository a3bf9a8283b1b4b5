/*
 * Requests a splash video ad from the AdsWizz Phantom SDK and reports the result through the
 * subject that getAdEventsObservable exposes. requestVideoAds builds the request from the
 * configuration and passes it to the SDK along with an inner handler. The handler emits one
 * AdEventMsg when the response carries a usable media URL, and an error otherwise. Callers should
 * subscribe before requesting, because a PublishSubject does not replay events.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.adswizz.phantom.AdRequestObjectInterface;
import com.adswizz.phantom.AdResponse;
import com.adswizz.phantom.Phantom;
import com.adswizz.phantom.handlers.AdRequestHandlerInterface;
import com.adswizz.utils.PhantomError;

import java.io.Serializable;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.utils.StringUtils;

public class AdswizzSplashAdManager {
    /**
     * The manager and its inner handler share this subject. Once the handler sends an error, the
     * subject is terminated, so later results on this instance reach no subscriber.
     */
    private PublishSubject<AdEventMsg> adEventSubject;
    private final Context context;
    private final AdswizzConfiguration configuration;

    public AdswizzSplashAdManager(final Context context, final AdswizzConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        adEventSubject = PublishSubject.create();
    }

    public Observable<AdEventMsg> getAdEventsObservable() {
        return adEventSubject;
    }

    public void requestVideoAds() throws AdswizzSplashAdManagerException {
        try {
            final AdswizzVideoAdRequestHandler videoAdRequestHandler = new AdswizzVideoAdRequestHandler();
            final AdRequestObjectInterface adRequestObjectInterface = new AdRequestObjectInterface();
            // Fills the request with a timeout of 5000, the splash video zone id from the
            // configuration, a fixed server, and the URL-encoded ad-hoc parameters as tags.
            adRequestObjectInterface.timeout = 5000;
            adRequestObjectInterface.zoneId = String.valueOf(configuration.getZones().getSplashVideoZoneId());
            adRequestObjectInterface.server = "ads.broadcaster.example";
            adRequestObjectInterface.tagsArray = configuration.getParams().getUrlencodedAdHocParamsString();
            final Phantom phantom = new Phantom();
            phantom.requestAd(adRequestObjectInterface, videoAdRequestHandler, context);

        } catch (final Exception e) {
            throw new AdswizzSplashAdManagerException(e);
        }
    }

    /**
     * The class is inner rather than static so that it can emit on the enclosing manager's
     * subject.
     */
    public class AdswizzVideoAdRequestHandler implements AdRequestHandlerInterface {

        @Override
        public void onResponseError(final PhantomError phantomError) {
            adEventSubject.onError(new Exception(phantomError.toString()));
        }

        @Override
        public void onResponseReady(final AdResponse adResponse) {
            // A null response, an empty media source, or a source URLUtil rejects each becomes an
            // error. Only a valid URL produces an AdEventMsg, tagged "GOT URL".
            if (adResponse != null) {
                final String videoUrl = adResponse.mediaFile.source;
                if (StringUtils.IsNullOrEmpty(videoUrl) || !URLUtil.isValidUrl(videoUrl)) {
                    adEventSubject.onError(new Exception("bad url returned from adswizz"));
                } else {
                    adEventSubject.onNext(new AdEventMsg(adResponse, "GOT URL"));
                    Log.i("adswizz video url", videoUrl);
                }
            } else {
                adEventSubject.onError(new Exception("null response from adswizz"));
            }
        }
    }

    /**
     * Carries the SDK response, together with an event name, to subscribers of the ad events.
     */
    public static class AdEventMsg implements Serializable{
        private AdResponse response;
        private String eventName;

        public AdEventMsg(final AdResponse response, final String eventName) {
            this.response = response;
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public AdResponse getResponse() {
            return response;
        }
    }
}
