/*
 * Implements every AbstractTracker hook with an empty body, so each call returns at once and
 * records nothing, whatever its arguments. Its only work is passing the Context to the base class,
 * which stores the application Context for getContext.
 */
package sg.vallavio.laylio.tracking;

import android.content.Context;

public class LaylioTracker extends AbstractTracker {

    /**
     * Any Context can be passed, because the base class stores only its application Context.
     */
    public LaylioTracker(Context context) {
        super(context);
    }

    @Override
    public void trackApplicationStart() {
    }

    @Override
    public void trackPlaybackStart() {
    }

    @Override
    public void trackPlaybackStop() {
    }

    @Override
    public void trackStationsListView() {
    }

    @Override
    public void trackStationSelected(String stationName) {
    }

    @Override
    public void trackStreamPlayerView() {
    }

    @Override
    public void trackDJsLandingView() {
    }

    @Override
    public void trackDJsView(String stationName) {
    }

    @Override
    public void trackDJsDetailView(String stationName, String djName) {
    }

    @Override
    public void trackProgrammesLandingView() {
    }

    @Override
    public void trackProgrammesView(String stationName) {
    }

    @Override
    public void trackProgrammesDetailView(String stationName, String programmeName) {
    }

    @Override
    public void trackEventsLandingView() {
    }

    @Override
    public void trackEventsView(String stationName) {
    }

    @Override
    public void trackEventsDetailView(String eventName) {
    }

    @Override
    public void trackFeedsLandingView() {
    }

    @Override
    public void trackFeedsDetailView(String feedName) {
    }

    @Override
    public void trackFeedItemsDetail(String feedName, String feedTitle) {
    }

    @Override
    public void trackPhotoAlbumsLandingView() {
    }

    @Override
    public void trackPhotoAlbumView(String stationName) {
    }

    @Override
    public void trackPhotoAlbumDetailView(String photoAlbumName) {
    }

    /**
     * The album name and String index are accepted and discarded, as are the arguments of every
     * other hook here.
     */
    @Override
    public void trackPhotoView(String photoAlbumName, String index) {
    }

    @Override
    public void trackVideosLandingView() {
    }

    @Override
    public void trackVideoAlbum(String videoAlbumName) {
    }

    @Override
    public void trackVideoView(String videoAlbumName, String videoName) {
    }

    @Override
    public void trackContactUsLandingView() {
    }

    @Override
    public void trackLast10SongsLandingView() {
    }

    @Override
    public void trackLast10SongsView(String title) {
    }

    @Override
    public void trackPlaylistsLandingView() {
    }

    @Override
    public void trackPlaylistsView(String title) {
    }
}
