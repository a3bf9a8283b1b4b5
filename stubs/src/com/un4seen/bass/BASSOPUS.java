/*
 * Stand-in for the BASS OPUS add-on (com.un4seen.bass.BASSOPUS), a native library that can't be
 * had here: an OPUS stream URL opens like any other stream of the BASS stand-in.
 */
package com.un4seen.bass;

public class BASSOPUS {

    public static int BASS_OPUS_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
        return BASS.BASS_StreamCreateURL(url, offset, flags, proc, user);
    }
}
