// Stand-in for the YouTube Android Player API's YouTubePlayer: the video renderer can't be had here,
// so the stand-in player only keeps the video id it is asked to load.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);

    void play();
}
