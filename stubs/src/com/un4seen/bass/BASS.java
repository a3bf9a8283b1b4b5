/*
 * Stand-in for the BASS audio library (com.un4seen.bass.BASS), a native library and an audio device
 * that can't be had here. It opens a stream URL over HTTP asking for ICY metadata, reads it on a
 * thread of its own, reports buffered and connected file positions, keeps the latest ICY metadata
 * for BASS_TAG_META, calls the BASS_SYNC_META and BASS_SYNC_END syncs, and plays into no speaker.
 */
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BASS {

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_MEM = 1;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_DRIVER = 3;
    public static final int BASS_ERROR_HANDLE = 4;
    public static final int BASS_ERROR_FORMAT = 5;
    public static final int BASS_ERROR_INIT = 6;
    public static final int BASS_ERROR_ALREADY = 7;
    public static final int BASS_ERROR_NO3D = 8;
    public static final int BASS_ERROR_DEVICE = 9;
    public static final int BASS_ERROR_DX = 10;

    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_CONFIG_UPDATEPERIOD = 1;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;

    public static final int BASS_STREAM_STATUS = 0x800000;

    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_CONNECTED = 4;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_META = 5;

    /** FILEPOS_END of a live stream (one without a length): the size of the download buffer. */
    static final int NET_BUFFER_BYTES = 16384;

    private static boolean initialized;
    private static int error = BASS_OK;
    private static int nextHandle = 1;
    private static String agent;
    private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();

    /**
     * Only a second call and devices below -1 are rejected; freq and flags are ignored and no
     * output device opens, unlike BASS, which sets one up.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return fail(BASS_ERROR_ALREADY);
        }
        if (device < -1) {
            return fail(BASS_ERROR_DEVICE);
        }
        initialized = true;
        return ok();
    }

    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    /**
     * The option and value are ignored and the call always succeeds, whereas BASS applies settings
     * such as buffer length, update period and prebuffering.
     */
    public static synchronized boolean BASS_SetConfig(int option, int value) {
        return ok();
    }

    public static synchronized boolean BASS_SetConfigPtr(int option, Object value) {
        if (option == BASS_CONFIG_NET_AGENT) {
            agent = value == null ? null : value.toString();
        }
        return ok();
    }

    /**
     * Only initialization is checked; BASS stops the output, pausing every channel on it.
     */
    public static synchronized boolean BASS_Stop() {
        return initialized ? ok() : fail(BASS_ERROR_INIT);
    }

    /** Frees every stream and the output. */
    public static synchronized boolean BASS_Free() {
        if (!initialized) {
            return fail(BASS_ERROR_INIT);
        }
        for (Channel c : new ArrayList<Channel>(channels.values())) {
            c.close();
        }
        channels.clear();
        initialized = false;
        return ok();
    }

    /** Connects to the URL and returns the new stream's handle once the reply has come, or 0. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        // offset and flags are ignored, so unlike BASS no start offset is applied and the
        // BASS_STREAM_STATUS flag never sends the HTTP headers to proc.
        String userAgent;
        synchronized (BASS.class) {
            if (!initialized) {
                fail(BASS_ERROR_INIT);
                return 0;
            }
            userAgent = agent;
        }
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("Icy-MetaData", "1");
            if (userAgent != null) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            con.setConnectTimeout(5000);
            if (con.getResponseCode() != 200) {
                con.disconnect();
                synchronized (BASS.class) {
                    fail(BASS_ERROR_FILEOPEN);
                }
                return 0;
            }
        } catch (IOException e) {
            synchronized (BASS.class) {
                fail(BASS_ERROR_FILEOPEN);
            }
            return 0;
        }
        synchronized (BASS.class) {
            Channel c = new Channel(nextHandle++, con, proc, user);
            channels.put(c.handle, c);
            Thread t = new Thread(c, "bass-stream-" + c.handle);
            t.setDaemon(true);
            t.start();
            ok();
            return c.handle;
        }
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel c = channels.remove(handle);
        if (c == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        c.close();
        return ok();
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Channel c = channels.get(handle);
        if (c == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        c.close();
        return ok();
    }

    /**
     * Nothing plays and restart is ignored; BASS starts or resumes the channel's output.
     */
    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel c = channels.get(handle);
        if (c == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        return ok();
    }

    public static synchronized long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel c = channels.get(handle);
        if (c == null) {
            fail(BASS_ERROR_HANDLE);
            return -1;
        }
        ok();
        long end = c.length > 0 ? c.length : NET_BUFFER_BYTES;
        switch (mode) {
            case BASS_FILEPOS_END:
                return end;
            case BASS_FILEPOS_BUFFER:
                return Math.min(c.downloaded, end);
            case BASS_FILEPOS_CONNECTED:
                return c.connected ? 1 : 0;
            default:
                // Other modes, such as the download or current position, give 0 here, where BASS
                // reports the real positions.
                return 0;
        }
    }

    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel c = channels.get(handle);
        if (c == null) {
            fail(BASS_ERROR_HANDLE);
            return 0;
        }
        // param is ignored, and only BASS_SYNC_META and BASS_SYNC_END ever fire, with data 0, so a
        // BASS_SYNC_OGG_CHANGE sync set here never runs, though BASS supports it.
        Sync s = new Sync(nextHandle++, type, proc, user);
        c.syncs.add(s);
        ok();
        return s.handle;
    }

    /** For BASS_TAG_META: the latest ICY metadata text, or null when there is none yet. */
    public static synchronized Object BASS_ChannelGetTags(int handle, int tags) {
        Channel c = channels.get(handle);
        if (c == null) {
            fail(BASS_ERROR_HANDLE);
            return null;
        }
        ok();
        // Any other tag type gives null, where BASS returns, for example, the ICY or HTTP headers.
        return tags == BASS_TAG_META ? c.meta : null;
    }

    private static boolean ok() {
        error = BASS_OK;
        return true;
    }

    private static boolean fail(int code) {
        error = code;
        return false;
    }

    private static class Sync {
        final int handle;
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    /** One stream: reads the HTTP body, splitting out ICY metadata blocks, until closed or ended. */
    private static class Channel implements Runnable {
        final int handle;
        final HttpURLConnection con;
        final DOWNLOADPROC proc;
        final Object user;
        final long length;
        final int metaint;
        final List<Sync> syncs = new CopyOnWriteArrayList<Sync>();
        volatile long downloaded;
        volatile boolean connected = true;
        volatile boolean closed;
        volatile String meta;

        Channel(int handle, HttpURLConnection con, DOWNLOADPROC proc, Object user) {
            this.handle = handle;
            this.con = con;
            this.proc = proc;
            this.user = user;
            this.length = con.getContentLengthLong();
            int interval = 0;
            try {
                interval = Integer.parseInt(con.getHeaderField("icy-metaint"));
            } catch (NumberFormatException e) {
                // no ICY metadata in this stream
            }
            this.metaint = interval;
        }

        void close() {
            closed = true;
            con.disconnect();
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            try {
                DataInputStream in = new DataInputStream(con.getInputStream());
                int untilMeta = metaint;
                while (!closed) {
                    int want = metaint > 0 ? Math.min(buf.length, untilMeta) : buf.length;
                    int n = in.read(buf, 0, want);
                    if (n < 0) {
                        break;
                    }
                    downloaded += n;
                    if (proc != null) {
                        proc.DOWNLOADPROC(ByteBuffer.wrap(buf, 0, n), n, user);
                    }
                    untilMeta -= n;
                    if (metaint > 0 && untilMeta == 0) {
                        byte[] block = new byte[in.readUnsignedByte() * 16];
                        in.readFully(block);
                        untilMeta = metaint;
                        if (block.length > 0) {
                            int len = block.length;
                            while (len > 0 && block[len - 1] == 0) {
                                len--;
                            }
                            String text = new String(block, 0, len, StandardCharsets.UTF_8);
                            if (!text.equals(meta)) {
                                meta = text;
                                fire(BASS_SYNC_META);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // the connection broke or was closed
            }
            connected = false;
            if (!closed) {
                fire(BASS_SYNC_END);
            }
        }

        private void fire(int type) {
            for (Sync s : syncs) {
                if (s.type == type && !closed) {
                    s.proc.SYNCPROC(s.handle, handle, 0, s.user);
                }
            }
        }
    }
}
