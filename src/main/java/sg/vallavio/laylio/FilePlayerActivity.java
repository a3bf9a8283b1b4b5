/*
 * Plays one playlist file chosen through the launching intent. It finds the matching playlist item
 * in the content provider, pairs it with each player status update, and sends play, resume, stop
 * and pause through the service client. initObservables builds these streams in onCreate, after
 * the pause button has been looked up, so that onResume can subscribe to them. The first combined
 * state fills in the artwork and title, and simulates a play click unless this file is already the
 * current one. Later play events either resume a paused copy of this item or start it.
 */
package sg.vallavio.laylio;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;

public class FilePlayerActivity extends PlayerActivity {
	
	private ImageButton pauseButton;
	private Observable<View> pauseButtonObservable;
	/**
	 * Emits the (playlist, item) pair that matches the intent's ids, once per provider load that
	 * contains a match.
	 */
	private Observable<Tuple2<Playlist, PlaylistItem>> playlistsObservable;
	/**
	 * Pairs the latest matched item with the latest player status. It emits nothing until both
	 * sources have emitted at least once.
	 */
	private Observable<FilePlayerState> playerStateObservable;
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The button must be found before initObservables runs, because the click stream is built
		// from it there.
		pauseButton = (ImageButton)findViewById(R.id.player__btn_pause);
		initObservables();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.file_player_layout;
	}
	
	private void initObservables() {
		PlayerIntentHelper helper = new PlayerIntentHelper(this);
		// Both ids are final so that the anonymous mapper below can capture them.
		final String playlistId = helper.getSelectedPlaylistId();
		final URL itemUrl = helper.getSelectedPlaylistItemUrl();
		Resources resources = getResources();
		String providerAuthority = resources.getString(R.string.contentprovider_authority);

		playlistsObservable = 
				new PlaylistsObservable(providerAuthority).create(this, getSupportLoaderManager())
					.map(new Func1<Map<String, List<Playlist>>, Tuple2<Playlist, PlaylistItem>>() {
						@Override
						public Tuple2<Playlist, PlaylistItem> call(Map<String, List<Playlist>> playlistMap) {
							// Scans every list in the map and stops at the first playlist whose id
							// matches and that holds an item with the same URL. Later duplicates
							// are never reached.
							for (List<Playlist> playlists : playlistMap.values()) {
								for (Playlist p : playlists) {
									if (p.getId().equals(playlistId)) {
										for (PlaylistItem item : p.getItems()) {
											if (item.getUrl().equals(itemUrl)) {
												return new Tuple2<Playlist, PlaylistItem>(p, item);
											}
										}
									}
								}
							}
							// A null result marks a load with no match. NonNullFilter is the next
							// step, so the combiner never sees a missing pair.
							return null;
						}
					})
					.filter(new NonNullFilter<Tuple2<Playlist, PlaylistItem>>())
					.observeOn(AndroidSchedulers.mainThread());
		
		// combineLatest re-emits whenever either side changes, so a new player status produces a
		// new state for the same item.
		playerStateObservable = 
				Observable.combineLatest(playlistsObservable, getPlayerStatusObservable(), 
					new Func2<Tuple2<Playlist, PlaylistItem>, MusicPlayerStatus, FilePlayerState>() {
						@Override
						public FilePlayerState call(Tuple2<Playlist, PlaylistItem> playlistItem, 
								MusicPlayerStatus musicPlayerStatus) {
							// Only the item (getB) is kept, and the playlist is dropped.
							return new FilePlayerState(playlistItem.getB(), musicPlayerStatus);
						}
					});
		pauseButtonObservable = ObservableOps.clicks(pauseButton);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// first() limits this to the initial combined state, so the artwork, title and auto-play
		// decision happen once per resume.
		addSubscription(
				playerStateObservable
					.first()
					.subscribe(
						new CrashlyticsLoggingSubscriber<FilePlayerState>() {
							@Override
							public void onNext(FilePlayerState filePlayerState) {
								PlaylistItem item = filePlayerState.getItem();
								// The placeholder artwork shows until the item's image has loaded,
								// or stays if the load fails.
								Picasso.with(FilePlayerActivity.this)
										.load(item.getImageUrlString())
										.placeholder(R.drawable.generic_img_albumart)
										.into(getAlbumartImage());
								getActiveProgrammeLabel().setText(item.getTitle());
								
								//check if the selected item is currently playing
								if (!item.getUrl().equals(filePlayerState.getStatus().getLastPlayedFileUrl()) ||
										filePlayerState.getStatus().getPlaybackType() != MusicPlayerStatus.PlaybackType.FILE) {
									// The click fires when the last played file URL differs from
									// this item, or when the last playback was not of FILE type.
									// For example, the same URL last played another way still
									// triggers it.
									getPlayButton().performClick();//perform a click to auto-play
								}
							}
						})
				);
		
		addSubscription(
				ObservableOps.mergeLatestWithClickstream(getPlayButtonObservable(), playerStateObservable)
					.subscribe(new CrashlyticsLoggingSubscriber<FilePlayerState>() {
						@Override
						public void onNext(FilePlayerState state) {
							// The start is recorded before the branch, so it is counted even when
							// neither branch sends a command.
							playbackTracker.trackPlaybackStart();
							
							// Resume applies only when the paused file is this item. A different
							// paused file falls through, and play() starts this item instead.
							if (state.getItem().getUrl().equals(state.getStatus().getLastPlayedFileUrl()) &&
									state.getStatus().getState() == PlayerState.PAUSED) {
								showLoadingSpinner();
								getServiceClient().resume();//if paused, then it should resume
							} else if (!state.getStatus().isPlayingThisFile(state.getItem().getUrl())) {
								showLoadingSpinner();
								getServiceClient().play(state.getItem());
							}
						}
					}));
		
		addSubscription(
				getStopButtonObservable()
					.subscribe(new CrashlyticsLoggingSubscriber<View>() {
						@Override
						public void onNext(View v) {
							playbackTracker.trackPlaybackStop();
							
							// The spinner is shown before the stop request goes to the service.
							showLoadingSpinner();
							getServiceClient().stop();
						}
					})
		);
		
		addSubscription(
				pauseButtonObservable
					.subscribe(new CrashlyticsLoggingSubscriber<View>() {
						@Override
						public void onNext(View v) {
							getServiceClient().pause();
						}
					})
		);
		
		addSubscription(
				getPlayerStatusObservable()
					.subscribe(new CrashlyticsLoggingSubscriber<MusicPlayerStatus>() {
						@Override
						public void onNext(MusicPlayerStatus musicPlayerStatus) {
							// Pause is enabled only while the status reports playing, and is
							// disabled otherwise.
							if (musicPlayerStatus.isPlaying()) {
								pauseButton.setEnabled(true);
							} else {
								pauseButton.setEnabled(false);
							}
						}
					})
		);
	}
	
	/**
	 * Holds an item and the player status it was combined with. It is recreated on every
	 * combineLatest emission.
	 */
	private class FilePlayerState {
		
		PlaylistItem item;
		MusicPlayerStatus status;
		
		public FilePlayerState(PlaylistItem item, MusicPlayerStatus status) {
			this.item = item;
			this.status = status;
		}

		public PlaylistItem getItem() {
			return item;
		}
		
		public MusicPlayerStatus getStatus() {
			return status;
		}
	}

}
