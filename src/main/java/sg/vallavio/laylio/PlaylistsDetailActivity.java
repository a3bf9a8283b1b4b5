/*
 * Shows the entries of one playlist as a grid and opens either the player or an entry's detail
 * screen when one is tapped. The playlist is picked by the "selected_item" and
 * "selected_item_parent_id" intent extras. onCreate wires the views, the grid adapter and the data
 * streams. onResume subscribes to those streams: the playlist stream refills the adapter, the
 * station stream feeds the adapter's ripple colour, and the adapter's two click streams launch the
 * next activity. PlaylistItemGridViewItem is the value each grid cell is built from.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

public class PlaylistsDetailActivity extends TopPanelAndSideMenuFragmentActivity
{
    /**
     * Id of the shown playlist. It is read from the intent before the streams are built, and
     * reused when launching the player or the item detail screen.
     */
    private String itemId;
    private PlaylistItemRecyclerViewAdapter adapter;
    private Observable<Playlist> playlistObservable;
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private ImageView backgroundImage;
    private TextView title;
    private ImageView podcastImage;
    private ImageView backgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlists_detail_layout);
        // Views are looked up first because backgroundImage and title are passed on at the end of
        // onCreate.
        initViews();

        itemId = getIntent().getStringExtra("selected_item");
        RecyclerView itemsView = (RecyclerView) findViewById(R.id.playlistitemsview);
        itemsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        itemsView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
        itemsView.setHasFixedSize(true);

        // The grid starts empty and fills once the playlist stream emits in onResume. The three
        // ids name the cell's image, title and info button views inside playlistitem_view.
        adapter = new PlaylistItemRecyclerViewAdapter(this, new ArrayList<PlaylistItemGridViewItem>(),
                R.layout.playlistitem_view,
                R.id.playlistitem_background,
                R.id.playlistitem_title,
                R.id.playlistitem_view_infobutton);
        itemsView.setAdapter(adapter);

        // This must run after itemId is set, because the playlist query uses it. It must also run
        // before setBackgroundImageAndColor, which receives the product and stations streams.
        initObservables();
        initTopPanelAndSideMenu();
        setBackgroundImageAndColor(productObservable,stationsObservable,backgroundImage, title);
    }

    private void initObservables()
    {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);
        String parentId = getIntent().getStringExtra("selected_item_parent_id");

        // Emissions are moved to the main thread because their handler in onResume updates the
        // adapter, which Android requires on the UI thread.
        playlistObservable =
                new PlaylistsObservable(authority).selectById(parentId, itemId, this, getSupportLoaderManager())
                        .observeOn(AndroidSchedulers.mainThread());

        productObservable = new ProductObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, getSupportLoaderManager());
    }

    private void initViews(){
        podcastImage = (ImageView) findViewById(R.id.playlistitem_background);
        backgroundImage = (ImageView) findViewById(R.id.playlistsdetail_background_img);
        backgroundColor = (ImageView) findViewById(R.id.playlistsdetail_background_color);
        title = (TextView) findViewById(R.id.playlist_title);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Subscriptions are made on every resume, and the selected station id is read again each
        // time, so a station chosen on another screen applies on return.
        String stationId = new PlayerIntentHelper(this).getSelectedStationId();
        addSubscription(stationsObservable.subscribe(new RippleColorTargetSubscriber(stationId, adapter)));

        addSubscription(playlistObservable.subscribe(new CrashlyticsLoggingSubscriber<Playlist>()
        {

            @Override
            public void onNext(Playlist playlist)
            {
                // Each emission replaces the whole grid content with the playlist's current items.
                PlaylistsDetailActivity.this.adapter.setItems(playlistToGridViewItems(playlist));
            }
        }));


        addSubscription(adapter.getItemClicksSubject()
                .subscribe(new CrashlyticsLoggingSubscriber<PlaylistItemGridViewItem>()
                {
                    @Override
                    public void onNext(PlaylistItemGridViewItem item)
                    {
                        PlayerIntentHelper helper = new PlayerIntentHelper(PlaylistsDetailActivity.this);
                        // The player is told what to play through the playlist id plus the tapped
                        // entry's URL.
                        helper.setSelectedPlaylistItem(itemId, item.getUrl());
                        PlaylistsDetailActivity.this.startActivity(helper.getPlayerIntent());
                    }
                }));

        addSubscription( adapter.getInfoClicksSubject().subscribe(new CrashlyticsLoggingSubscriber<PlaylistItemGridViewItem>()
        {
            @Override
            public void onNext(PlaylistItemGridViewItem item)
            {
                Intent intent = new Intent(PlaylistsDetailActivity.this, PlaylistItemDetailActivity.class);
                // The URL travels as a string extra alongside the playlist id.
                intent.putExtra("playlistitem_url", item.getUrl().toString());
                intent.putExtra("selected_item", itemId);
                PlaylistsDetailActivity.this.startActivity(intent);
            }
        } ) );
    }

    /**
     * Maps each playlist entry to a grid value in the same order, copying its image, title and
     * URL. An empty playlist gives an empty list.
     */
    private List<PlaylistItemGridViewItem> playlistToGridViewItems(Playlist playlist)
    {
        List<PlaylistItemGridViewItem> items = new ArrayList<>();
        for(PlaylistItem p : playlist.getItems())
        {
            PlaylistItemGridViewItem item = new PlaylistItemGridViewItem( p.getImage(), p.getTitle(), p.getUrl());
            items.add(item);
        }
        return items;
    }

    /**
     * Grid cell value that is not changed after construction. It is an inner class, so each
     * instance keeps a reference to the enclosing activity.
     */
    public class PlaylistItemGridViewItem
    {
        private URL image;
        private String title;
        private URL url;


        public PlaylistItemGridViewItem(URL image, String title, URL url)
        {
            this.image = image;
            this.title = title;
            this.url = url;
        }

        public URL getImage()
        {
            return image;
        }

        public String getTitle()
        {
            return title;
        }

        public URL getUrl()
        {
            return url;
        }

        /**
         * Null when the entry has no image, otherwise the URL's text form.
         */
        public String getImageString()
        {
            return image == null ? null : image.toString();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlaylistItemGridViewItem that = (PlaylistItemGridViewItem) o;

            // Each field comparison treats two nulls as equal and a null against a non-null as
            // different.
            if (image != null ? !image.equals(that.image) : that.image != null) return false;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses the same three fields as equals, with nulls counting as 0, combined with a
            // multiplier of 31. With every field null the result is 0.
            int result = image != null ? image.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }
    }
}
