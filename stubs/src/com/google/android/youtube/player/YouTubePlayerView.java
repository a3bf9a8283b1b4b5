// Stand-in for the YouTube Android Player API's YouTubePlayerView: the video renderer can't be had
// here, so the view is a blank area, and initialize answers onInitializationSuccess with a player
// that keeps the video id it is asked to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private StandInPlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        boolean wasRestored = player != null;
        if (player == null) {
            player = new StandInPlayer();
        }
        listener.onInitializationSuccess(this, player, wasRestored);
    }

    /** The stand-in player, or null before initialize. */
    public StandInPlayer getPlayer() {
        return player;
    }

    public static final class StandInPlayer implements YouTubePlayer {
        private String videoId;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void play() {
        }

        public String getVideoId() {
            return videoId;
        }
    }
}
