/*
 * Shows an HTML ad passed in through the intent and closes itself after a given duration, when the
 * close button is tapped, or when the activity stops. onCreate finds the views and creates the
 * click stream and a cancellation subject. onResume checks the extras, loads the HTML into the web
 * view, arms the timed finish and listens for clicks. All subscriptions are registered through the
 * base activity's addSubscription.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.service.RadioactiveServiceClient;

public class AdswizzCompanionDialogActivity extends FragmentActivityWithSubscriptions {

    private WebView adWebview;
    private ImageButton closeButton;
    private Observable<View> closeButtonObservable;
    private PublishSubject<String> cancellationSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adswizz_layout);
        initViews();
        initObservables();
    }

    private void initObservables() {
        closeButtonObservable = ObservableOps.clicks(closeButton);
        cancellationSubject = PublishSubject.create();
    }

    private void initViews() {
        adWebview = (WebView) findViewById(R.id.adswizz__img_ad);
        closeButton = (ImageButton) findViewById(R.id.adswizz__btn_close);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the HTML is missing or empty, or the duration is zero or less, the activity finishes
        // at once. The duration defaults to -1 when the extra is absent.
        final String html = getIntent().getStringExtra(Constants.ADSWIZZ_COMPANION_HTML_KEY);
        final int duration = getIntent().getIntExtra(Constants.ADSWIZZ_COMPANION_DURATION_KEY, -1);
        if (html == null || html.isEmpty() || duration <= 0) {
            this.finish();
        } else {
            adWebview.loadData(html, "text/html", "UTF-8");

            // The subscription must exist before the value is emitted, because a PublishSubject
            // delivers only to current subscribers. The single "cancel" value sent below is held
            // back by the duration in milliseconds and then finishes the activity on the main
            // thread.
            addSubscription(cancellationSubject.
                    delay(duration, TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new CrashlyticsLoggingSubscriber<String>() {
                        @Override
                        public void onNext(final String s) {
                            AdswizzCompanionDialogActivity.this.finish();
                        }
                    }));

            cancellationSubject.onNext("cancel");
        }

        // A tap on close tells the service client the ad event is dismissed, then finishes.
        addSubscription(closeButtonObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(final View view) {
                RadioactiveServiceClient.getInstance().dismissAdwizzEvent();
                AdswizzCompanionDialogActivity.this.finish();
            }
        }));
    }

    /**
     * Any stop, such as leaving the app, finishes the dialog, so it is gone when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
