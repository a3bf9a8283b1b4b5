/*
 * Declares the event and screen-view hooks that concrete trackers implement, one abstract method
 * per event; some take station, album, feed or item names as arguments. The base class holds only
 * a Context, which subclasses read through getContext.
 */
package sg.vallavio.laylio.tracking;

import android.content.Context;

public abstract class AbstractTracker {

    private Context context;

    public AbstractTracker(Context context) {
        // Keeps the application Context rather than the one passed in, so a tracker built from an
        // Activity does not hold on to that Activity; a null context throws here.
        this.context = context.getApplicationContext();
    }

    protected Context getContext() {
        return this.context;
    }

    public abstract void trackApplicationStart();

    public abstract void trackPlaybackStart();

    public abstract void trackPlaybackStop();

    public abstract void trackStationsListView();

    public abstract void trackStationSelected(String stationName);

    public abstract void trackStreamPlayerView();

    public abstract void trackDJsLandingView();

    public abstract void trackDJsView(String stationName);

    /**
     * Detail hooks take the parent station, feed or album name alongside the item's own name.
     */
    public abstract void trackDJsDetailView(String stationName, String djName);

    public abstract void trackProgrammesLandingView();

    public abstract void trackProgrammesView(String stationName);

    public abstract void trackProgrammesDetailView(String stationName, String programmeName);

    public abstract void trackEventsLandingView();

    public abstract void trackEventsView(String stationName);

    public abstract void trackEventsDetailView(String eventName);

    public abstract void trackFeedsLandingView();

    public abstract void trackFeedsDetailView(String feedName);

    public abstract void trackFeedItemsDetail(String feedName, String feedTitle);

    public abstract void trackPhotoAlbumsLandingView();

    public abstract void trackPhotoAlbumView(String stationName);

    public abstract void trackPhotoAlbumDetailView(String photoAlbumName);

    /**
     * The photo index arrives as a String, not a number.
     */
    public abstract void trackPhotoView(String photoAlbumName, String index);

    public abstract void trackVideosLandingView();

    public abstract void trackVideoAlbum(String videoAlbumName);

    public abstract void trackVideoView(String videoAlbumName, String videoName);

    public abstract void trackContactUsLandingView();

    public abstract void trackLast10SongsLandingView();

    public abstract void trackLast10SongsView(String title);

    public abstract void trackPlaylistsLandingView();

    public abstract void trackPlaylistsView(String title);
}
