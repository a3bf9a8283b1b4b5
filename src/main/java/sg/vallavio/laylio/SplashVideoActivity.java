/*
 * Plays a video ad full screen, reports its playback events to Phantom, then hands over to the
 * activity whose Intent came in the "next_activity" extra. The AdResponse must be stored through
 * the static setAdResponse before this activity is created, since onCreate reads the media source
 * and click-through link from it. Listeners on the VideoView turn preparation, touch and
 * completion into named event messages pushed into a PublishSubject, whose subscriber forwards
 * each one to phantom.trackEvent on the main thread. Back presses are ignored, and finish() is
 * called only when the video completes.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.adswizz.phantom.AdResponse;
import com.adswizz.phantom.Phantom;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.utils.StringUtils;

/**
 * Plays the splash video ad and reports its events to Phantom before moving on to the next activity.
 */
public class SplashVideoActivity extends FragmentActivity {

    private VideoView videoView;
    private String videoUrl;

    /**
     * Static so a caller can hand the response over before the activity instance exists; onCreate
     * and the listeners built there read it.
     */
    private static AdResponse response;
    private Phantom phantom;
    private PublishSubject<AdswizzSplashAdManager.AdEventMsg> adEventSubject;
    /**
     * Guards the prepared listener so start and impression go out once per activity instance.
     */
    private boolean adStartReported;

    public synchronized static void setAdResponse(AdResponse adr){
        response = adr;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_video);
        phantom = new Phantom();
        videoView = (VideoView) findViewById(R.id.splash_video);

        // The subject must exist before any listener can push events into it, so it is created
        // before playback starts.
        registerEventWithPhantom();

        // Requires a response set through setAdResponse, because the media source is read from it
        // directly.
        videoUrl = response.mediaFile.source;

        startPlayVideo(videoUrl);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                adEventSubject.onNext(new AdswizzSplashAdManager.AdEventMsg(response, "AdVideoComplete"));

                // The extra is itself an Intent; it is launched before finish() so the task moves
                // straight on to the next screen.
                Intent nextActivityIntent = getIntent().getParcelableExtra("next_activity");
                SplashVideoActivity.this.startActivity(nextActivityIntent);
                SplashVideoActivity.this.finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {

            // Captured once, when the listener is built in onCreate, so a later setAdResponse does
            // not change the link used here.
            private String clickThrough = response.clickThru;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press counts, and a null or empty link leaves the touch
                // unhandled by returning false.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !StringUtils.IsNullOrEmpty(clickThrough)) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(clickThrough));
                    startActivity(webIntent);

                    // Click-through and pause are reported together because the browser takes the
                    // foreground, and onPause then pauses the video.
                    adEventSubject.onNext(new AdswizzSplashAdManager.AdEventMsg(response, "AdClickThru"));
                    adEventSubject.onNext(new AdswizzSplashAdManager.AdEventMsg(response, "AdPaused"));

                    return true;
                }
                return false;
            }

        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start and impression are both reported once the media is first prepared, not
                // when start() is called or the view prepares again after a click-through.
                if (adStartReported)
                    return;
                adStartReported = true;
                adEventSubject.onNext(new AdswizzSplashAdManager.AdEventMsg(response, "AdVideoStart"));
                adEventSubject.onNext(new AdswizzSplashAdManager.AdEventMsg(response, "AdImpression"));
                Log.i("XXX", "Listener from Splash Video Activity");
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to the VideoView's own handling.
                return false;
            }
        });

        Log.i("XXX", "Splash Video Activity call on create");
    }

    private void registerEventWithPhantom(){
        adEventSubject = PublishSubject.create();
        // Messages are observed on the main thread, so trackEvent runs there whichever thread
        // pushed them.
        adEventSubject.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( new Subscriber<AdswizzSplashAdManager.AdEventMsg>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AdswizzSplashAdManager.AdEventMsg adEventMsg) {
                        SplashVideoActivity.this.phantom.trackEvent(adEventMsg.getResponse(), adEventMsg.getEventName());
                    }
                } );
    }
    
    private void startPlayVideo(String videoUrl){
        // A null URL leaves the view without a source, so nothing plays.
        if (videoUrl != null){
            try{
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.start();
                videoView.requestFocus();
            } catch (IllegalArgumentException | IllegalStateException e){
                Log.i("XXX", e.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback after onPause; on first launch this follows the start already made in
        // startPlayVideo.
        videoView.start();
        Log.i("XXX", "Splash Video Activity call on Resume");


    }

    @Override
    public void onBackPressed() {
        // Back is ignored on purpose by not calling the parent
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        Log.i("XXX", "SplashVideoActivity call on Pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("XXX", "SplashVideoActivity call on Stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("XXX", "SplashVideoActivity call on Destroy");
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
