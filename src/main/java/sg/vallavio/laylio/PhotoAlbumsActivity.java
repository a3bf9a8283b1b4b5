/*
 * Shows the photo albums of the current item through ContentActivity's hooks. onCreate builds a
 * loader-backed album stream with getItemId() as parent, and getContentObservable hands that
 * stream out. contentToContentListItem turns each album into an entry of id, image and title. The
 * detail intent carries the same parent id on to PhotoAlbumsDetailActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio.tracking.Tracker;

public class PhotoAlbumsActivity extends ContentActivity<PhotoAlbum> {
	
	private Observable<List<PhotoAlbum>> photoAlbumsObservable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		String providerAuthority = resources.getString(R.string.contentprovider_authority);
		// Results are moved to the main thread because the base class uses them to update views.
		photoAlbumsObservable = new PhotoAlbumsObservable(providerAuthority)
				.selectByParentId(getItemId(), this, getSupportLoaderManager())
				.observeOn(AndroidSchedulers.mainThread()
		);
	}
	
	@Override
	protected void updateTracker(Tracker tracker, String stationId) {
		tracker.trackPhotoAlbumView(stationId);
	}
	
	@Override
	public Intent getDetailActivityIntent() {
		Intent intent = new Intent(this, PhotoAlbumsDetailActivity.class);
		// The parent id lets the detail screen load the same set of albums.
		intent.putExtra("selected_item_parent_id", getItemId());
		return intent;
	}
	
	@Override
	public Observable<List<PhotoAlbum>> getContentObservable() {
		return photoAlbumsObservable;
	}
	
	@Override
	public List<ContentListItem> contentToContentListItem(List<PhotoAlbum> albums) {
		List<ContentListItem> items = new ArrayList<ContentListItem>();
		// The output keeps album order with one entry per album, and an empty input gives an empty
		// list.
		for (PhotoAlbum a : albums) {
			items.add(new ContentListItem(a.getId(), a.getImage(), a.getTitle()));
		}
		return items;
	}
	
	@Override
	public String getTitleText() {
		Resources resources = getResources();
		return resources.getString(R.string.photos_label);
	}
	
	@Override
	public boolean centerImagesInside() {
		return false;
	}
	
	@Override
	public boolean setCategoryLayout() {
		return false;
	}
}
