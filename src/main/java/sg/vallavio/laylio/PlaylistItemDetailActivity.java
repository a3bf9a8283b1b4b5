/*
 * Detail screen for one playlist item, chosen by a playlist id and an item URL passed as intent
 * extras. Playlist configuration is loaded through a loader and searched for the matching playlist
 * and item, and each match fills the image and the titles. Pressing play stores that item as the
 * player selection and starts the stored player intent. Both subscriptions are made again on every
 * resume.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlaylistItemDetailActivity extends FragmentActivityWithSubscriptions {
    private String itemUrl;
    private String playlistId;
    private ImageView playlistItemImage;
    private TextView playlistItemTitle;
    private TextView playlistItemDescription;
    private  TextView playlistTitle;
    private ImageButton playbtn;

    private Observable<View> playButtonClicksObservable;
    private Observable<Tuple2<Playlist, PlaylistItem>> playlistAndItemObservable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlistitem_detail_layout);
        // Compared with each item's URL string, so it must be exactly the string form of that URL.
        itemUrl = getIntent().getStringExtra("playlistitem_url");
        // The playlist id arrives under the "selected_item" key.
        playlistId = getIntent().getStringExtra("selected_item");
        initViews();
        initObservables();
    }

    private void initObservables()
    {
        final String authority  = getResources().getString(R.string.contentprovider_authority);

        // Each configuration map is searched through all its lists for the playlist with the
        // wanted id, then for the item whose URL string equals itemUrl; the first hit is returned
        // as a playlist and item pair.
        playlistAndItemObservable = new PlaylistsObservable(authority).create(this,getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Map<String, List<Playlist>>, Tuple2<Playlist, PlaylistItem>>()
        {
            @Override
            public Tuple2<Playlist, PlaylistItem> call(Map<String, List<Playlist>> stringListMap)
            {
                for (List<Playlist> playlists : stringListMap.values()) {
                    for(Playlist p : playlists)
                        if (p.getId().equals(playlistId))
                            for (PlaylistItem item : p.getItems())
                                if (itemUrl.equals(item.getUrl().toString()))
                                    return new Tuple2<Playlist,PlaylistItem>(p, item);
                }
                // No match gives null, which goes on to the NonNullFilter stage.
                return null;
            }
        }
        ).filter(new NonNullFilter());

        this.playButtonClicksObservable = ObservableOps.clicks(this.playbtn);
    }

    private void initViews()
    {
        playbtn= (ImageButton)findViewById(R.id.player_btn_play);
        playlistItemImage = (ImageView) findViewById(R.id.playlistitem_image);
        playlistItemTitle = (TextView) findViewById(R.id.playlistitem_title);
        playlistItemDescription = (TextView) findViewById(R.id.playlistitem_description);
        playlistTitle = (TextView) findViewById(R.id.playlist_title);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        addSubscription(playlistAndItemObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Playlist, PlaylistItem>>()
        {
            @Override
            public void onNext(Tuple2<Playlist, PlaylistItem> pair)
            {
                final PlaylistItem item = pair.getB();
                final Playlist playlist = pair.getA();
                // Picasso shows the generic placeholder until the image loads, then scales it to
                // fill the view, cropping what overflows.
                Picasso.with(getApplicationContext()).load(item.getImageUrlString()).
                        placeholder(R.drawable.generic_img_image).
                fit().
                centerCrop().
                into(playlistItemImage);
                playlistItemTitle.setText(item.getTitle());
                playlistTitle.setText(playlist.getTitle());
            }
        }));

        // Play clicks are combined with the playlist and item pairs; each pair this stream emits
        // is the item that gets played.
        addSubscription(ObservableOps.mergeLatestWithClickstream(playButtonClicksObservable, playlistAndItemObservable).subscribe(
                new CrashlyticsLoggingSubscriber<Tuple2<Playlist, PlaylistItem>>()
                {
                    @Override
                    public void onNext(Tuple2<Playlist, PlaylistItem> pair)
                    {
                        final PlaylistItem playlistItem = pair.getB();
                        final PlayerIntentHelper intentHelper = new PlayerIntentHelper(PlaylistItemDetailActivity.this);
                        // Must come before startActivity: getPlayerIntent reads back the intent
                        // just committed, now aimed at FilePlayerActivity with this playlist id
                        // and item URL.
                        intentHelper.setSelectedPlaylistItem(playlistId, playlistItem.getUrl());
                        startActivity(intentHelper.getPlayerIntent());
                    }
                }
        ));
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
