// Stand-in for the YouTube Android Player API's YouTubeBaseActivity
// (com.google.android.youtube.player): the YouTube player service can't be had here, so this is a
// plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
