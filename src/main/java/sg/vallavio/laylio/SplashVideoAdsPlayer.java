/*
 * Adapts a VideoView to the IMA VideoAdPlayer interface, so the SDK can load, play, pause, resume
 * and stop an ad on that view. Registered callbacks are told of play, pause, resume, end and
 * error. End and error come from listeners the constructor installs on the view. Pausing records
 * the playback position and resuming seeks back to it, and both content and ad progress are read
 * from the view's current position and duration.
 */
package sg.vallavio.laylio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class SplashVideoAdsPlayer implements VideoAdPlayer {

    private VideoView videoView;
    private ContentProgressProvider contentProgressProvider;
    private List<VideoAdPlayerCallback> videoAdPlayerCallbackList = new ArrayList<>();
    /**
     * Written only by pauseAd; before any pause it is 0, so resumeAd seeks to the start.
     */
    private int currentPositionBeforePause;

    public SplashVideoAdsPlayer(VideoView videoView) {
        this.videoView = videoView;
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // If video view have not been rendered yet
                if (videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(videoView.getCurrentPosition(),
                        videoView.getDuration());
            }
        };
        setupVideoViewListener();
    }

    private void setupVideoViewListener() {
        // These setters replace any completion or error listener already set on the same
        // VideoView.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (VideoAdPlayerCallback videoAdPlayerCallback : videoAdPlayerCallbackList) {
                    videoAdPlayerCallback.onEnded();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayerCallback videoAdPlayerCallback : videoAdPlayerCallbackList) {
                    videoAdPlayerCallback.onError();
                }
                // Returning false, after the callbacks are told, leaves the error to the
                // VideoView's default handling.
                return false;
            }
        });
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    @Override
    public void playAd() {
        videoView.start();

        // Notify callbacks
        for (VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onPlay();
        }
    }

    @Override
    public void loadAd(String s) {
        // Only sets the source; playback waits for playAd.
        videoView.setVideoURI(Uri.parse(s));
    }

    @Override
    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public void pauseAd() {
        // Remember the current position so resumeAd can seek back to it
        currentPositionBeforePause = videoView.getCurrentPosition();
        videoView.pause();

        // Notify callback
        for (VideoAdPlayer.VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onPause();
        }
    }

    @Override
    public void resumeAd() {
        videoView.seekTo(currentPositionBeforePause);
        videoView.start();

        // Notify callback
        for (VideoAdPlayer.VideoAdPlayerCallback callback : videoAdPlayerCallbackList) {
            callback.onResume();
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoAdPlayerCallbackList.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        // ArrayList.remove drops only the first matching entry, so a callback added twice stays
        // registered once.
        videoAdPlayerCallbackList.remove(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Unlike the content progress provider, this does not check for an unprepared view and
        // passes the raw duration.
        return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }
}
