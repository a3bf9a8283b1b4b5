/*
 * Opens the companion ad dialog for an AdswizzInfo, passing the HTML and the duration as intent
 * extras under the keys the dialog reads back.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;

import sg.vallavio.adwizz.AdswizzInfo;

public class AdswizzWindowSubscriber extends CrashlyticsLoggingSubscriber<AdswizzInfo> {
    private final Context context;

    public AdswizzWindowSubscriber(final Context context) {
        this.context = context;
    }

    @Override
    public void onNext(final AdswizzInfo adswizzInfo) {
        // Values with empty HTML or a duration of zero or less are ignored. A null HTML string
        // would throw NullPointerException here.
        if (!adswizzInfo.getRawAfrHtmlResponse().isEmpty() && adswizzInfo.getAdsDuration() > 0) {
            final Intent intent = new Intent(context, AdswizzCompanionDialogActivity.class);
            intent.putExtra(Constants.ADSWIZZ_COMPANION_HTML_KEY, adswizzInfo.getRawAfrHtmlResponse());
            intent.putExtra(Constants.ADSWIZZ_COMPANION_DURATION_KEY, adswizzInfo.getAdsDuration());
            context.startActivity(intent);
        }
    }
}
