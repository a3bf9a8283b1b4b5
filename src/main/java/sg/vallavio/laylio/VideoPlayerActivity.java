/*
 * Plays one YouTube video named by the "selected_video_url" extra and shows the
 * "selected_video_description" extra below it. onCreate first checks that the YouTube app is
 * installed. It then extracts the video id from the URL and initializes the player view with the
 * developer key. The listener loads the video on a fresh start, resumes playback on a restore, and
 * logs failures.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.vallavio.utils.YoutubeIdExtractor;

public class VideoPlayerActivity extends YouTubeBaseActivity{

    private TextView videoDescription;
    private YouTubePlayerView youTubePlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the YouTube app, a message is shown and the activity is finished.
        if(!youtubeIsInstalled()){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.youtube_app_not_found_msg), Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.video_player_layout);
        initViews();
        videoDescription.setText(getIntent().getStringExtra("selected_video_description"));

        final String videoUrl = getIntent().getStringExtra("selected_video_url");

        YoutubeIdExtractor youtubeIdExtractor = new YoutubeIdExtractor();
        // If no id can be extracted, the player is never initialized and only the description is
        // shown.
        if(youtubeIdExtractor.extractYoutubeId(videoUrl).isSuccessful()){
            final String videoId = youtubeIdExtractor.extractYoutubeId(videoUrl).get();

            YouTubePlayer.OnInitializedListener playerListener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    // wasRestored means the player kept its state, so playback resumes instead of
                    // restarting the video.
                    if(!wasRestored){
                        youTubePlayer.loadVideo(videoId);
                    }else{
                        youTubePlayer.play();
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    // Initialization failure is only logged; the user sees no message.
                    Crashlytics.log("error in youtube init " + youTubeInitializationResult);
                }
            };

            youTubePlayerView.initialize(getResources().getString(R.string.youtube_developer_key), playerListener);
        }
    }

    protected boolean youtubeIsInstalled() {
        // Null when the package is missing or has no launchable activity.
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        return launchIntent != null;
    }

    private void initViews(){
        videoDescription = (TextView) findViewById(R.id.video_description);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubeplayer_view);
    }
}
