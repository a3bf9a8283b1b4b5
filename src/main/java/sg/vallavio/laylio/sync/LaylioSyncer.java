/*
 * Pulls one product's configuration from the remote API client and writes each part through a
 * per-type ContentProviderHelper. Each write is keyed by the product id or by a station id. sync()
 * stores the product, then the product's station list, then only the content types named in the
 * product's enabled-content list, and finally the ad zones for each station stream. Any
 * RadioactiveApiException before the ad-zone step stops the pass, while the ad-zone step tries
 * every station before rethrowing. syncPlayoutHistory refetches the station list and refreshes
 * playout history for one station only.
 */
package sg.vallavio.laylio.sync;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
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
import sg.vallavio.config.sync.ConfigSyncer;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.laylio.R;

public class LaylioSyncer implements ConfigSyncer{

    /**
     * A single client, built from the three base URLs, serves every fetch in this class.
     */
    private final RadioactiveApiClient client;

    /**
     * Each helper is bound to one content URI under the authority and to a JSON marshaller for its
     * type. Its store calls receive an owner id and the fetched value.
     */
    private final ContentProviderHelper<List<Station>> stationsHelper;
    private final ContentProviderHelper<Product> productsHelper;
    private final ContentProviderHelper<AdswizzZones> adswizzHelper;
    private final ContentProviderHelper<List<Feed>> feedsHelper;
    private final ContentProviderHelper<List<DJ>> djsHelper;
    private final ContentProviderHelper<List<PhotoAlbum>> photosHelper;
    private final ContentProviderHelper<List<PlayoutHistoryItem>> playoutHistoryHelper;
    private final ContentProviderHelper<List<Event>> eventsHelper;
    private final ContentProviderHelper<List<Playlist>> playlistHelper;
    private final ContentProviderHelper<List<Programme>> showHelper;
    private final ContentProviderHelper<List<VideoPlaylist>> videosHelper;

    /**
     * Key for product-level rows, including the station list, and the id used to fetch the product
     * and its stations.
     */
    private final String productId;

    /**
     * Reads the three endpoints, the authority and the product id from string resources. A
     * malformed URL throws before any helper is built.
     */
    public LaylioSyncer(Context context) throws MalformedURLException {
        this(context,
            new URL(context.getResources().getString(R.string.radioactive_api_base_url)),
            new URL(context.getResources().getString(R.string.radioactive_adswizz_api_base_url)),
            new URL(context.getResources().getString(R.string.radioactive_songs_api_base_url)),
            context.getResources().getString(R.string.contentprovider_authority),
            context.getResources().getString(R.string.product_id));
    }

    /**
     * Lets the endpoints, authority and product id be supplied directly instead of from resources.
     */
    public LaylioSyncer(Context context, URL endpoint, URL adswizzEndpoint, URL songsEndpoint, String authority, String productId) {
        this.client = new RadioactiveApiClient(endpoint,adswizzEndpoint,songsEndpoint,context);
        this.productId = productId;

        this.stationsHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getStationsUri(authority),new StationJsonMarshaller());
        this.productsHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getProductsUri(authority),new ProductJsonMarshaller());
        this.adswizzHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getAdswizzZonesUri(authority),new AdswizzZonesJsonMarshaller());
        this.feedsHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getFeedsUri(authority),new FeedsJsonMarshaller());
        this.djsHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getDJsUri(authority),new DJsJsonMarshaller());
        this.photosHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getPhotoAlbumsUri(authority),new PhotoAlbumJsonMarshaller());
        this.playoutHistoryHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getPlayoutHistoryUri(authority),new PlayoutHistoryMarshaller());
        this.eventsHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getEventsUri(authority),new EventJsonMarshaller());
        this.playlistHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getPlaylistsUri(authority),new PlaylistJsonMarshaller());
        this.showHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getProgrammesUri(authority),new ProgrammeJsonMarshaller());
        this.videosHelper = new ContentProviderHelper<>(context.getContentResolver(),
                RadioactiveContentProvider.getVideoPlaylistsUri(authority),new VideoPlaylistJsonMarshaller());
    }

    @Override
    public void sync() throws RadioactiveApiException{
        // The product is fetched and stored first because syncEnabledContent reads its
        // configuration. A failure here stops the pass before stations are fetched.
        Product product = client.getProduct(productId);
        productsHelper.store(productId, product);

        List<Station> stations = client.getStationsForProduct(productId);
        // The whole station list is stored under the product id, not per station.
        stationsHelper.store(productId, stations);

        // Enabled content is synced before ad zones, so an exception there means ad zones are not
        // refreshed in this pass.
        syncEnabledContent(product,stations);
        storeAdswizzForStations(stations);
    }

    /**
     * Fetches the full station list and keeps only entries whose id exactly equals stationId. If
     * none match, the list is empty and nothing is stored.
     */
    public void syncPlayoutHistory(String stationId) throws RadioactiveApiException{
        List<Station> stations = client.getStationsForProduct(productId);
        List<Station> requiredStations = new ArrayList<>();
        for(Station station:stations){
            if(station.getId().contentEquals(stationId))
                requiredStations.add(station);
        }
        storePlayoutHistoryForStation(requiredStations);
    }

    private void syncEnabledContent(Product product, List<Station> stations) throws RadioactiveApiException {
        // Matching is case-insensitive through toLowerCase, so "VideoPlaylists" selects the video
        // branch. Unrecognised names are ignored, and a repeated name fetches and stores that type
        // again.
        String[] enabledContent  = product.getConfiguration().getEnabledContent();
        if(enabledContent.length==0)
            return;
        else{
            for(String content:enabledContent){
                // For types with both levels, the product-level data is stored before the
                // per-station data.
                if(content.toLowerCase().equals("feeds")){
                    storeFeedsForProduct(productId);
                    storeFeedsForStations(stations);
                }
                else if(content.toLowerCase().equals("djs")){
                    // DJs, playout history and programmes are fetched only per station, never for
                    // the product.
                    storeDJsForStations(stations);
                }
                else if(content.toLowerCase().equals("photoalbums")){
                    storePhotoAlbumsForProduct(productId);
                    storePhotoAlbumsForStations(stations);
                }
                else if(content.toLowerCase().equals("playouthistory")){
                    storePlayoutHistoryForStation(stations);
                }
                else if(content.toLowerCase().equals("events")){
                    storeEventsForProduct(productId);
                    storeEventsForStations(stations);
                }
                else if(content.toLowerCase().equals("audioplaylists")){
                    storePlaylistsForProduct(productId);
                    storePlaylistsForStation(stations);
                }
                else if(content.toLowerCase().equals("programmes")){
                    storeShowsForStation(stations);
                }
                else if(content.toLowerCase().equals("videoplaylists")){
                    storeVideoPlaylistsForProduct(productId);
                    storeVideoPlaylistsForStation(stations);
                }
            }
        }

    }

    private void storeShowsForStation(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            // Stations are fetched and stored one at a time. An exception mid-loop leaves earlier
            // stations already stored and skips the rest in this pass, and the same holds for
            // every per-station loop below.
            showHelper.store(s.getId(), client.getProgrammesForStation(s.getId()));
        }
    }

    private void storeVideoPlaylistsForProduct(String productId) throws RadioactiveApiException {
        // The parameter shadows the field, but sync only ever passes the same product id.
        videosHelper.store(productId,client.getVideoPlaylistForProduct(productId));
    }

    private void storeVideoPlaylistsForStation(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            videosHelper.store(s.getId(), client.getVideoPlaylistForStation(s.getId()));
        }
    }

    private void storePlaylistsForProduct(String productId) throws RadioactiveApiException {
        playlistHelper.store(productId,client.getPlaylistForProduct(productId));
    }

    private void storePlaylistsForStation(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            playlistHelper.store(s.getId(), client.getPlaylistForStation(s.getId()));
        }
    }

    private void storePlayoutHistoryForStation(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            // Shared by the "playouthistory" branch of the enabled-content sync and by
            // syncPlayoutHistory, which passes at most the matching stations.
            playoutHistoryHelper.store(s.getId(), client.getPlayoutHistoryForStation(s.getId()));
        }
    }

    private void storeDJsForStations(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            djsHelper.store(s.getId(), client.getDJsForStation(s.getId()));
        }
    }

    private void storeFeedsForStations(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            feedsHelper.store(s.getId(), client.getFeedsForStation(s.getId()));
        }
    }
    private void storeFeedsForProduct(String productId) throws RadioactiveApiException {
        feedsHelper.store(productId,client.getFeedsForProduct(productId));
    }
    private void storePhotoAlbumsForProduct(String productId) throws RadioactiveApiException {
        photosHelper.store(productId,client.getPhotoAlbumsForProduct(productId));
    }

    private void storePhotoAlbumsForStations(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            photosHelper.store(s.getId(), client.getPhotoAlbumsForStation(s.getId()));
        }
    }

    private void storeEventsForProduct(String productId) throws RadioactiveApiException {
        eventsHelper.store(productId,client.getEventsForProduct(productId));
    }

    private void storeEventsForStations(List<Station> stations) throws RadioactiveApiException {
        for (Station s : stations) {
            eventsHelper.store(s.getId(), client.getEventsForStation(s.getId()));
        }
    }

    private void storeAdswizzForStations(List<Station> stations) throws RadioactiveApiException {
        RadioactiveApiException lastFailure =null;
        for (Station s : stations) {
            try {
                // Zones are looked up by the station's stream URL but stored under the station id.
                // A null result stores nothing for that station.
                AdswizzZones zones = client.getAdswizzZones(s.getStream().getUrl());
                if(zones!=null)
                    adswizzHelper.store(s.getId(), zones);
            } catch (RadioactiveApiException e) {
                // Each failure replaces the previous one, so the last failing station's exception
                // is the cause of the one thrown.
                lastFailure =new RadioactiveApiException(e);
            }
        }
        // The exception is thrown only after every station has been tried, so one failing station
        // does not stop the others' zones from being stored.
        if(lastFailure!=null)
            throw lastFailure;
    }

}
