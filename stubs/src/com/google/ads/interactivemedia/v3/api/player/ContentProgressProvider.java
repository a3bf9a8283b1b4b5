// Stand-in for the IMA SDK's ContentProgressProvider (com.google.ads.interactivemedia.v3.api.player).
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
