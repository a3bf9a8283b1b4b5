/*
 * Stand-in for the servers the app talks to and that can't be had here: the Radioactive config API
 * (/api/), the songs API (/songs/), the Adswizz zones API (/adswizz/), the Adswizz splash-ad and
 * AFR companion ad servers (/ads/), the stations' ICY streams (/stream/{stationId}), and the image
 * and media hosts (/images/, /media/). It answers from the files under stubs/data/ on
 * 127.0.0.1:18080. Start it from the project root: java stubs/server/standin/ApiStandIn.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiStandIn {

    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /** Audio bytes between two ICY metadata blocks (the icy-metaint header). */
    public static final int META_INT = 8192;
    /** One block of META_INT bytes every BLOCK_MILLIS: 16 KB/s. */
    public static final int BLOCK_MILLIS = 500;
    /** The current song changes every SONG_MILLIS. */
    public static final int SONG_MILLIS = 3000;
    /** The station whose stream metadata carries the Adswizz ad markers, on every block. */
    public static final String AD_STATION_ID = "gfm3";

    private static final File DATA = new File("stubs/data");
    private static HttpServer server;
    private static ExecutorService executor;

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("API stand-in serving " + DATA.getAbsolutePath() + " on " + BASE_URL);
    }

    /** Starts the server once per JVM; a server already on the port (e.g. started by main) is reused. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        if (!DATA.isDirectory()) {
            throw new IllegalStateException("no " + DATA.getAbsolutePath() + ": run from the project root");
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
            s.createContext("/", new Router());
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "api-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (BindException e) {
            System.out.println("API stand-in: port " + PORT + " is taken, using the server already there");
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private static class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                URI uri = ex.getRequestURI();
                String path = uri.getPath();
                String query = uri.getRawQuery();
                if (path.contains("..")) {
                    send(ex, 404, "text/plain", "not found");
                } else if (path.startsWith("/stream/")) {
                    stream(ex, path.substring("/stream/".length()));
                } else if (path.equals("/adswizz/zones")) {
                    zones(ex, param(query, "streamUrl"));
                } else if (path.equals("/ads/splash")) {
                    // the IMA ad tag and the Adswizz splash request answer with the URL of the ad's video
                    send(ex, 200, "text/plain", BASE_URL + "/media/splash.mp4");
                } else if (path.equals("/ads/afr")) {
                    afr(ex, param(query, "zoneId"), param(query, "context"));
                } else if (path.startsWith("/api/") || path.startsWith("/songs/")) {
                    file(ex, new File(DATA, path + ".json"), "application/json; charset=utf-8");
                } else if (path.startsWith("/images/")) {
                    file(ex, new File(DATA, path), "image/png");
                } else if (path.startsWith("/media/")) {
                    file(ex, new File(DATA, path), path.endsWith(".mp4") ? "video/mp4" : "audio/mpeg");
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                ex.close();
            }
        }
    }

    private static void file(HttpExchange ex, File f, String contentType) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, contentType, Files.readAllBytes(f.toPath()));
    }

    /** The zones of the station whose stream URL is given: stubs/data/adswizz/zones/{stationId}.json. */
    private static void zones(HttpExchange ex, String streamUrl) throws IOException {
        String id = streamUrl == null ? "" : streamUrl.replaceAll("\\?.*$", "").replaceAll("^.*/", "");
        file(ex, new File(DATA, "adswizz/zones/" + id + ".json"), "application/json; charset=utf-8");
    }

    /** The AFR server's companion ad: a 300x250 image ad that links to a click-through page. */
    private static void afr(HttpExchange ex, String zoneId, String context) throws IOException {
        if (zoneId == null || zoneId.length() == 0) {
            send(ex, 404, "text/plain", "no zone");
            return;
        }
        String html = "<html><body style=\"margin:0\">"
                + "<a href=\"" + BASE_URL + "/images/ad_companion.png?zone=" + zoneId + "\">"
                + "<img src=\"" + BASE_URL + "/images/ad_companion.png\" width=\"300\" height=\"250\""
                + " alt=\"Ad " + zoneId + "\"/></a>"
                + "<!-- zone " + zoneId + ", context " + context + " -->"
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    /**
     * A station's live stream: endless bytes at 16 KB/s until the client goes away. When the request
     * asks for ICY metadata, a metadata block follows every META_INT bytes: the current song
     * (cycling through the station's playout history every SONG_MILLIS) as StreamTitle and as a
     * URL-encoded current_song JSON in StreamUrl, and on AD_STATION_ID also the Adswizz markers.
     * The block is sent in full when the metadata changes and empty (length 0) otherwise.
     */
    private static void stream(HttpExchange ex, String stationId) throws IOException {
        File history = new File(DATA, "songs/stations/" + stationId + "/history.json");
        List<Map<String, Object>> songs = history.isFile() ? songs(history) : new ArrayList<Map<String, Object>>();
        if (songs.isEmpty()) {
            send(ex, 404, "text/plain", "no such station");
            return;
        }
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/aac");
        ex.getResponseHeaders().set("icy-name", stationId);
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        byte[] audio = new byte[META_INT];
        String lastMeta = null;
        long start = System.currentTimeMillis();
        try {
            for (long block = 0; ; block++) {
                // the first two blocks go out at once (a burst on connect), the rest at the rate
                long due = start + (block - 1) * BLOCK_MILLIS;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                out.write(audio);
                if (icy) {
                    int song = (int) ((System.currentTimeMillis() - start) / SONG_MILLIS % songs.size());
                    String meta = metadata(stationId, songs.get(song), song);
                    if (meta.equals(lastMeta)) {
                        out.write(0);
                    } else {
                        out.write(metadataBlock(meta));
                        lastMeta = meta;
                    }
                }
                out.flush();
            }
        } catch (InterruptedException e) {
            // the server is stopping
        }
    }

    private static String metadata(String stationId, Map<String, Object> song, int index) {
        String artist = str(song.get("artist"));
        String track = str(song.get("track"));
        String json = "{\"current_song\":{\"id\":" + quote(str(song.get("id")))
                + ",\"artist\":" + quote(artist) + ",\"track\":" + quote(track)
                + ",\"coverUrl\":" + quote(str(song.get("coverUrl"))) + "}}";
        String meta = "StreamTitle='" + artist + " - " + track + "';StreamUrl='" + encode(json) + "';";
        if (AD_STATION_ID.equals(stationId)) {
            meta += "adw_ad='true';metadata='adswizzContext=ctx-" + stationId + "-" + index + "';"
                    + "durationMilliseconds='15000';insertionType='midroll';";
        }
        return meta;
    }

    /** An ICY metadata block: a length byte (in 16-byte units), then the text padded with zeros. */
    private static byte[] metadataBlock(String meta) {
        byte[] text = meta.getBytes(StandardCharsets.UTF_8);
        int units = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
        return block;
    }

    /** The songs of a playout history file, each a map with id, artist, track and coverUrl. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> songs(File history) throws IOException {
        List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
        Object items = new Json(new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8)).value();
        if (items instanceof List) {
            for (Object item : (List<Object>) items) {
                Object song = item instanceof Map ? ((Map<String, Object>) item).get("song") : null;
                if (song instanceof Map) {
                    songs.add((Map<String, Object>) song);
                }
            }
        }
        return songs;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** A small JSON reader (objects become maps, arrays lists) for the playout history files. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                skip();
                while (s.charAt(i) != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                        skip();
                    }
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                i++;
                skip();
                while (s.charAt(i) != ']') {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                        skip();
                    }
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("null") ? null : word;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
