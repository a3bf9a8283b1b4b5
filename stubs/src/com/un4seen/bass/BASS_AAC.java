/*
 * Stand-in for the BASS AAC add-on (com.un4seen.bass.BASS_AAC), a native library that can't be
 * had here: an AAC stream URL opens like any other stream of the BASS stand-in.
 */
package com.un4seen.bass;

public class BASS_AAC {

    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
        return BASS.BASS_StreamCreateURL(url, offset, flags, proc, user);
    }
}
