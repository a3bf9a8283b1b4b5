/*
 * Fetches product and station configuration over HTTP. Each public method builds a relative path,
 * with the id URL-encoded, and passes it to the shared get. That method resolves the path against
 * one of three base URLs, runs a GET and gives the body to a marshaller that fixes the result
 * type. A malformed URL, a status other than 200 and a parse error all reach the caller as
 * RadioactiveApiException. Most calls use the main endpoint; playout history uses the songs
 * endpoint and ad zones the adswizz endpoint, and these three URLs are the client's only state.
 */
package sg.vallavio.integration;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

/**
 * Reads the product's configuration from the Radioactive API. Each call is one blocking GET
 * relative to one of the three base URLs; the JSON body is read by the config marshallers.
 */
public class RadioactiveApiClient {

    /**
     * Resolution follows java.net.URL rules. If a base path has no trailing slash, its last
     * segment is replaced: .../api with products/7 gives .../products/7. With a trailing slash,
     * .../api/ gives .../api/products/7.
     */
    private final URL endpoint;
    private final URL adswizzEndpoint;
    private final URL songsEndpoint;

    /**
     * The three bases are stored as given; nothing checks them until the first call resolves a
     * path against them.
     */
    public RadioactiveApiClient(URL endpoint, URL adswizzEndpoint, URL songsEndpoint, Context context) {
        this.endpoint = endpoint;
        this.adswizzEndpoint = adswizzEndpoint;
        this.songsEndpoint = songsEndpoint;
    }

    public Product getProduct(String productId) throws RadioactiveApiException {
        // Encoding keeps an id in one path segment: an id a/b becomes a%2Fb rather than adding a
        // segment.
        return get(endpoint, "products/" + encode(productId), new ProductJsonMarshaller());
    }

    public List<Station> getStationsForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/stations", new StationJsonMarshaller());
    }

    public List<Programme> getProgrammesForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/programmes", new ProgrammeJsonMarshaller());
    }

    public List<VideoPlaylist> getVideoPlaylistForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/videoplaylists", new VideoPlaylistJsonMarshaller());
    }

    public List<VideoPlaylist> getVideoPlaylistForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/videoplaylists", new VideoPlaylistJsonMarshaller());
    }

    public List<Playlist> getPlaylistForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/audioplaylists", new PlaylistJsonMarshaller());
    }

    public List<Playlist> getPlaylistForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/audioplaylists", new PlaylistJsonMarshaller());
    }

    public List<PlayoutHistoryItem> getPlayoutHistoryForStation(String stationId) throws RadioactiveApiException {
        // Playout history is the only call resolved against the songs endpoint. Its path has the
        // same shape as the station calls on the main endpoint.
        return get(songsEndpoint, "stations/" + encode(stationId) + "/history", new PlayoutHistoryMarshaller());
    }

    public List<DJ> getDJsForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/djs", new DJsJsonMarshaller());
    }

    public List<Feed> getFeedsForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/feeds", new FeedsJsonMarshaller());
    }

    public List<Feed> getFeedsForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/feeds", new FeedsJsonMarshaller());
    }

    public List<PhotoAlbum> getPhotoAlbumsForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/photoalbums", new PhotoAlbumJsonMarshaller());
    }

    public List<PhotoAlbum> getPhotoAlbumsForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/photoalbums", new PhotoAlbumJsonMarshaller());
    }

    public List<Event> getEventsForProduct(String productId) throws RadioactiveApiException {
        return get(endpoint, "products/" + encode(productId) + "/events", new EventJsonMarshaller());
    }

    public List<Event> getEventsForStation(String stationId) throws RadioactiveApiException {
        return get(endpoint, "stations/" + encode(stationId) + "/events", new EventJsonMarshaller());
    }

    /**
     * The zones are looked up by the station's stream URL.
     */
    public AdswizzZones getAdswizzZones(String streamUrl) throws RadioactiveApiException {
        return get(adswizzEndpoint, "zones?streamUrl=" + encode(streamUrl), new AdswizzZonesJsonMarshaller());
    }

    /**
     * Shared by every public call: resolve, fetch, check the status, parse. The marshaller's type
     * parameter gives the return type, so getProduct gets a Product and the list calls get a List.
     */
    private <T> T get(URL base, String path, JsonMarshaller<T> marshaller) throws RadioactiveApiException {
        final String url;
        try {
            // A MalformedURLException is wrapped so that callers deal with a single checked
            // exception type.
            url = new URL(base, path).toString();
        } catch (MalformedURLException e) {
            throw new RadioactiveApiException(e);
        }
        final HttpResponse response = HttpUtils.GET(url, false);
        // Only exactly 200 passes. Any other code, including other 2xx codes such as 204 and the
        // -1 that HttpResponse uses for a failed request, becomes an exception whose message
        // carries the full URL and the status.
        if (response.status != 200) {
            throw new RadioactiveApiException("GET " + url + " answered " + response.status);
        }
        try {
            // A response without a body reaches the marshaller as null text. Only
            // ConfigParserException is wrapped; any runtime exception thrown by the marshaller
            // passes through unchanged.
            return marshaller.fromJson(response.contentToString());
        } catch (ConfigParserException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Every Java platform must support UTF-8, so the catch branch is not expected to run. It wraps
     * the exception only to fit the checked signature.
     */
    private static String encode(String value) throws RadioactiveApiException {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RadioactiveApiException(e);
        }
    }
}
