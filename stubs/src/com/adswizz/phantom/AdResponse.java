// Stand-in for the Adswizz SDK's AdResponse (com.adswizz.phantom): the ad's media file and its
// click-through address.
package com.adswizz.phantom;

import java.io.Serializable;

public class AdResponse implements Serializable {

    public static class MediaFile implements Serializable {
        public String source;
    }

    public MediaFile mediaFile = new MediaFile();
    public String clickThru;
}
