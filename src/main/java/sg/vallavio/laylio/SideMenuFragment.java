/*
 * Builds the app's side navigation menu and decides, from reactive streams of product, station and
 * content data, which entries are shown and which screen each click opens. onCreateView finds the
 * views, creates the Facebook login helper and calls initObservables, which only defines the
 * streams. onResume subscribes to them and registers each subscription through addSubscription.
 * The per-type content maps are also merged into one map from owner id to enabled content type
 * names, which is pushed into a subject the host activity supplies in onAttach. onAttach and
 * onCreateView must therefore run before onResume, or the fields it reads are still null.
 */
package sg.vallavio.laylio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func8;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PlayoutHistoryObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.StringUtils;

public class SideMenuFragment extends FragmentWithSubscriptions {
	/**
	 * Menu entry views found in initViews. Content subscriptions in onResume toggle their
	 * visibility, and their clicks feed the click observables built in initObservables.
	 */
	private View playerItem;
	private View last10SongsItem;
	private View djsItem;
	private View showsItem;
	private View feedsItem;
	private View eventsItem;
	private View podcastsItem;
	private View photosItem;
	private View videosItem;
	private View contactUsItem;
	private ImageView productLogo;
	private CircleImageView userProfileImage;
	private TextView userName;
	private ImageButton loginButton;
	private ImageButton logoutButton;
	private FacebookHelper facebookLoginHelper;
	
	/**
	 * Ripple wrappers around the menu entries. getListOfRippleLayout collects them into a list for
	 * RippleLayoutColorSubscriber, together with the selected station id.
	 */
	private MaterialRippleLayout playerRippleLayout;
	private MaterialRippleLayout last10SongRippleLayout;
	private MaterialRippleLayout djsRippleLayout;
	private MaterialRippleLayout showsRippleLayout;
	private MaterialRippleLayout eventsRippleLayout;
	private MaterialRippleLayout feedsRippleLayout;
	private MaterialRippleLayout podcastsRippleLayout;
	private MaterialRippleLayout photosRippleLayout;
	private MaterialRippleLayout videosRippleLayout;
	private MaterialRippleLayout contactusRippleLayout;
	
	/**
	 * Stations that belong to productId. Unlike most streams set up in initObservables, it is not
	 * moved to the main thread here.
	 */
	private Observable<List<Station>> stationsObservable;
	private Observable<Product> productObservable;
	/**
	 * Each of these maps an owner id, the product's or a station's, to that owner's items of one
	 * content type. toHasContentObservable builds them and empties them when the product has the
	 * type disabled.
	 */
	private Observable<Map<String, List<String>>> hasFeedsObservable;
	private Observable<Map<String, List<String>>> hasDJsObservable;
	private Observable<Map<String, List<String>>> hasPhotosObservable;
	private Observable<Map<String, List<String>>> hasEventsObservable;
	private Observable<Map<String, List<String>>> hasPlaylistsObservable;
	private Observable<Map<String, List<String>>> hasProgrammesObservable;
    private Observable<Map<String, List<String>>> hasVideosObservable;
    /**
     * Raw playout history per owner. onResume narrows it to stations that have entries before
     * using it for the last-songs item.
     */
    private Observable<Map<String, List<PlayoutHistoryItem>>> last10SongsObservable;
    /**
     * Map from owner id to the set of content type names that owner has items for. It is built
     * from the eight has-content streams.
     */
    private Observable<Map<String, Set<String>>> enabledContentObservable;
    /**
     * Supplied by the host activity in onAttach. enabledContentObservable is subscribed into it in
     * onResume.
     */
    private PublishSubject<Map<String, Set<String>>> enabledContentSubject;
    private ImageView bgImage;
    /**
     * Read from resources in initObservables. It selects the product and filters the stations to
     * that product.
     */
    private String productId;

    /**
     * Click streams created once from the entry views. Each is later merged with the matching
     * content stream, so a click acts on the latest content value.
     */
    private Observable<View> contactUsItemClicksObservable;
    private Observable<View> playerItemClicksObservable;
    private Observable<View> last10SongsItemClicksObservable;
    private Observable<View> djsItemClicksObservable;
    private Observable<View> showsItemClicksObservable;
    private Observable<View> newsItemClicksObservable;
    private Observable<View> eventsItemClicksObservable;
    private Observable<View> podcastsItemClicksObservable;
    private Observable<View> photosItemClicksObservable;
    private Observable<View> videosItemClicksObservable;
	
	/**
	 * The host activity must implement HasPublishSubject; otherwise the cast throws
	 * ClassCastException while the fragment attaches.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		enabledContentSubject = ((HasPublishSubject)activity).getPublishSubject();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with no parent, so container is unused. initViews must run before FacebookHelper is
     * built, because the helper receives the login views. It must also run before initObservables,
     * because the click streams are made from the entry views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.side_menu_layout, null);

        initViews(view);

		// The helper gets the use_facebook flag plus the login button, logout button and profile
		// views. Tracking is started in onResume and stopped in onPause.
		facebookLoginHelper = new FacebookHelper(getResources().getBoolean(R.bool.use_facebook),
				getActivity(),
				loginButton,
				logoutButton,
				userProfileImage,
				userName);

        initObservables();

        return view;
    }

    /**
     * Only looks up views by id. The feeds entry and its ripple use the news ids, and each cast
     * fails at runtime if the layout holds a different view type under that id.
     */
    private void initViews(View view)
    {
    	bgImage = (ImageView)view.findViewById(R.id.sidemenu_background_img);
    	playerItem = view.findViewById(R.id.sidemenu_player_item);
		last10SongsItem = view.findViewById(R.id.sidemenu_last10songs_item);
		djsItem = view.findViewById(R.id.sidemenu_djs_item);
		showsItem = view.findViewById(R.id.sidemenu_shows_item);
        feedsItem = view.findViewById(R.id.sidemenu_news_item);
        eventsItem = view.findViewById(R.id.sidemenu_events_item);
		podcastsItem = view.findViewById(R.id.sidemenu_podcasts_item);
		photosItem = view.findViewById(R.id.sidemenu_photos_item);
        videosItem = view.findViewById(R.id.sidemenu_videos_item);
		contactUsItem = view.findViewById(R.id.sidemenu_contactus_item);
		productLogo = (ImageView) view.findViewById(R.id.img_product_logo);
		userProfileImage = (CircleImageView) view.findViewById(R.id.profile_image);
		userName = (TextView) view.findViewById(R.id.lbl_username);
		loginButton = (ImageButton) view.findViewById(R.id.sidemenu_login_btn);
		logoutButton = (ImageButton) view.findViewById(R.id.sidemenu_logout_btn);
		
		playerRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.player_ripple_layout);
		last10SongRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.last10songs_ripple_layout);
		djsRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.djs_ripple_layout);
		showsRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.shows_ripple_layout);
        eventsRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.events_ripple_layout);
        feedsRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.news_ripple_layout);
		podcastsRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.podcasts_ripple_layout);
		photosRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.photos_ripple_layout);
		videosRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.videos_ripple_layout);
		contactusRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.contactus_ripple_layout);
    }
    
    /**
     * Builds every stream but subscribes to none. All loader-backed observables share one content
     * provider authority and this fragment's LoaderManager.
     */
    private void initObservables()
    {
        String authority = getResources().getString(R.string.contentprovider_authority);
        
        productId = getResources().getString(R.string.product_id);
        
    	// toSingleProductObservable narrows the product source to the product with productId.
    	// Delivery is switched to the main thread because subscribers touch views.
    	productObservable = 
    			ObservableOps.toSingleProductObservable(productId, 
    					new ProductObservable(authority).create(getActivity(), getLoaderManager()))
    					.observeOn(AndroidSchedulers.mainThread());

    	// Each selectAllIds stream emits a map whose keys are matched against product and station
    	// ids in toHasContentObservable, with the item ids as values.
    	Observable<Map<String, List<String>>> photosObservable = 
        		new PhotoAlbumsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        Observable<Map<String, List<String>>> eventsObservable = 
				new EventsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
        stationsObservable =
                ObservableOps.toStationsForProductObservable(productId,
                        new StationsObservable(authority).create(getActivity(), getLoaderManager()));

        
		Observable<Map<String, List<String>>> feedsObservable = 
				new FeedsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
		Observable<Map<String, List<String>>> djsObservable = 
				new DJsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
		last10SongsObservable = 
				new PlayoutHistoryObservable(authority).create(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
		Observable<Map<String, List<String>>> playlistsObservable = 
				new PlaylistsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
		Observable<Map<String, List<String>>> programmesObservable = 
				new ProgrammesObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		
		Observable<Map<String, List<String>>> videosObservable = 
		        new VideoPlaylistsObservable(authority).selectAllIds(getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());
			
		// One click stream per entry. Contact us also gets one, although its visibility is handled
		// separately in onResume.
		playerItemClicksObservable = ObservableOps.clicks(playerItem);
		last10SongsItemClicksObservable = ObservableOps.clicks(last10SongsItem);
		djsItemClicksObservable = ObservableOps.clicks(djsItem);
		showsItemClicksObservable = ObservableOps.clicks(showsItem);
		newsItemClicksObservable = ObservableOps.clicks(feedsItem);
		eventsItemClicksObservable = ObservableOps.clicks(eventsItem);
		podcastsItemClicksObservable = ObservableOps.clicks(podcastsItem);
		photosItemClicksObservable = ObservableOps.clicks(photosItem);
		videosItemClicksObservable = ObservableOps.clicks(videosItem);
        contactUsItemClicksObservable = ObservableOps.clicks(contactUsItem);
		
		// Each content-type string must match the names Product.isContentEnabled accepts and the
		// names written by populate below, or the type will look disabled or be reported under a
		// different name.
		hasFeedsObservable = 
				toHasContentObservable("feeds", productObservable, stationsObservable, feedsObservable);
		
		hasPhotosObservable = 
				toHasContentObservable("photoalbums", productObservable, stationsObservable, photosObservable);
		
		hasDJsObservable = 
				toHasContentObservable("djs", productObservable, stationsObservable, djsObservable);
		
		// Kept local because only the merged enabled-content map uses the filtered history. The
		// raw history stays in last10SongsObservable.
		Observable<Map<String, List<PlayoutHistoryItem>>> hasLast10SongsObservable =
				toHasContentObservable("playouthistory", productObservable, stationsObservable, last10SongsObservable);


		hasEventsObservable = 
				toHasContentObservable("events", productObservable, stationsObservable, eventsObservable);
		
		hasPlaylistsObservable = 
				toHasContentObservable("audioplaylists", productObservable, stationsObservable, playlistsObservable);
		
		hasProgrammesObservable = 
				toHasContentObservable("programmes", productObservable, stationsObservable, programmesObservable);
		
		hasVideosObservable =
                toHasContentObservable("videoplaylists", productObservable, stationsObservable, videosObservable);
		
		// combineLatest emits only after all eight sources have emitted at least once, then again
		// whenever any of them changes. The source order must match the Func8 parameter order:
		// videos is sixth and playlists seventh in both.
		enabledContentObservable = 
				Observable
				.combineLatest(hasFeedsObservable, hasPhotosObservable, hasDJsObservable, hasLast10SongsObservable, hasEventsObservable, hasVideosObservable, hasPlaylistsObservable, hasProgrammesObservable,
				new Func8<Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<PlayoutHistoryItem>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, List<String>>, Map<String, Set<String>>>()
				{
					@Override
					public Map<String, Set<String>> call(Map<String, List<String>> feeds, Map<String, List<String>> photos, Map<String, List<String>> djs, Map<String, List<PlayoutHistoryItem>> last10Songs, Map<String, List<String>> events, Map<String, List<String>> videos, Map<String, List<String>> playlists, Map<String, List<String>> programmes)
					{
						// Example: feeds {"p1":["a"], "s1":[]} and djs {"s1":["d"]}, with all
						// other maps empty, give {"p1":{"feeds"}, "s1":{"djs"}}.
						Map<String, Set<String>> enabledContents = new HashMap<String, Set<String>>();
						populate(feeds , enabledContents, "feeds");
						populate(photos, enabledContents, "photoalbums");
						populate(djs, enabledContents, "djs");
						populate(last10Songs, enabledContents, "playouthistory");
						populate(events, enabledContents, "events");
						populate(videos, enabledContents, "videoplaylists");
						populate(playlists, enabledContents, "audioplaylists");
						populate(programmes, enabledContents, "programmes");
						
						return enabledContents;
					}
					
					// Generic so that playout-history lists and id lists share the same logic.
					// Owners whose list is empty are skipped, so an owner appears in the result
					// only if at least one type has items for it. Each owner's set is created on
					// first use.
					private <T> void populate(Map<String, List<T>> enabledContentMap, Map<String, Set<String>> populatedMap, String enabledContentId)
					{
						for(String contentOwner : enabledContentMap.keySet())
						{
							if(!enabledContentMap.get(contentOwner).isEmpty())
							{
								if(!populatedMap.containsKey(contentOwner))
									populatedMap.put(contentOwner, new HashSet<String>());
								
								populatedMap.get(contentOwner).add(enabledContentId);
							}
						}
					}
				});
    }

    /**
     * Combines product, stations and one content map into the subset owned by this product or its
     * stations. The result is an empty map when the product has contentType disabled. It re-emits
     * whenever any of the three inputs changes.
     */
    public <T> Observable<Map<String, List<T>>> toHasContentObservable(
    		final String contentType, Observable<Product> productObs, Observable<List<Station>> stationsObs, Observable<Map<String, List<T>>> contentObs)
    {
    	return Observable.combineLatest(productObs, stationsObs, contentObs, new Func3<Product, List<Station>, Map<String, List<T>>, Map<String, List<T>>>()
				{
					@Override
					public Map<String, List<T>> call(Product product, List<Station> stations, Map<String, List<T>> content)
					{
						Map<String, List<T>> contentIds = new HashMap<String, List<T>>();
						
						if(product.isContentEnabled(contentType))
						{
							// The product's own entry is copied whenever its key is present, even
							// with an empty list. Station entries below are copied only when
							// non-empty. For example, content {"p":[], "s1":["x"], "s2":[],
							// "z":["y"]} with product p and stations s1 and s2 gives {"p":[],
							// "s1":["x"]}.
							if(content.containsKey(product.getId()))
								contentIds.put(product.getId(), content.get(product.getId()));
							
							for(Station s : stations)
								if(content.containsKey(s.getId()) && !content.get(s.getId()).isEmpty())
									contentIds.put(s.getId(), content.get(s.getId()));
						}
						
						return contentIds;
					}
				});
    }
    
    /**
     * Opens the screen that matches how much content exists. With one owner and one item it opens
     * the details screen. With one owner and several items, or an empty list, it opens the content
     * list for that owner. With several owners it opens the landing screen. An empty map opens
     * nothing.
     */
    private class LaunchNextContentSubscriber extends CrashlyticsLoggingSubscriber<Map<String, List<String>>>
    {
    	/**
    	 * Created once per setupSidemenuItem call in onResume and reused for every click. putExtra
    	 * overwrites earlier extras, and adding the same flags again changes nothing.
    	 */
    	private Intent landingIntent,
    			 contentIntent,
    			 detailsIntent;
    	
    	public LaunchNextContentSubscriber(Intent landingIntent, Intent contentIntent, Intent detailsIntent)
    	{
    		this.landingIntent = landingIntent;
    		this.contentIntent = contentIntent;
    		this.detailsIntent = detailsIntent;
    	}
    	
		@Override
		public void onNext(Map<String, List<String>> ids)
		{
			if(ids.size() == 1)
			{
				// Only one entry exists here, so the first key is the owner id.
				String id = ids.entrySet().iterator().next().getKey();
				if(ids.get(id).size() == 1)
				{
					// Example: {"s1":["e7"]} sends selected_item "e7" and selected_item_parent_id
					// "s1" to the details screen.
					String detailId = ids.get(id).get(0);
					detailsIntent.putExtra("selected_item", detailId);
					detailsIntent.putExtra("selected_item_parent_id", id);
					// NEW_TASK together with CLEAR_TASK clears the current task, so the target
					// activity becomes its only activity and back does not return to the previous
					// screen.
					detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(detailsIntent);
				}
				else
				{
					// Example: {"s1":["e7","e8"]} opens the content screen with selected_item
					// "s1".
					contentIntent.putExtra("selected_item", id);
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(contentIntent);
				}
			}
			
			// A separate check rather than an else; the sizes tested are exclusive, so at most one
			// activity starts per click.
			if(ids.size() > 1)
			{
				landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(landingIntent);
			}
		}
    }
	
	/**
	 * Reads the selected station id on every resume, so a station changed elsewhere is reflected.
	 * Every subscription below is created again on each resume and registered with
	 * addSubscription.
	 */
	@Override
	public void onResume() {
		super.onResume();

		facebookLoginHelper.startTrackingFacebookStatus();
		
		final String stationId = new PlayerIntentHelper(getActivity()).getSelectedStationId();
		
		// Colours the ripple effects of all ten entries for the selected station.
		addSubscription(stationsObservable.subscribe(new RippleLayoutColorSubscriber(stationId, getListOfRippleLayout())));
		
		// Loads the product's background image into bgImage.
		addSubscription(productObservable.subscribe(new ProductBackgroundImageSubscriber(getActivity(), bgImage)));
		
		// Maps the station list to the selected station, or to null when no station id equals
		// stationId, including when stationId is null. A click then delivers that value to the
		// subscriber below.
		Observable<Station> playerStationClicksObs = ObservableOps
		                                             .mergeLatestWithClickstream(playerItemClicksObservable, 
                                   			         stationsObservable.map(new Func1<List<Station>, Station>()
                                     			     {
                                                         @Override
                                                         public Station call(List<Station> stations)
                                                         {
                                                             for(Station station : stations)
                                                                 if(station.getId().equals(stationId))
                                                                     return station;
                                                             
                                                             return null;
                                                         }
                                     			     }));
		
		addSubscription(
		          playerStationClicksObs.subscribe(new CrashlyticsLoggingSubscriber<Station>()
		          {
		        	  @Override
					  public void onNext(Station station)
		        	  {
		        	      // A known station opens the player. Otherwise the station list opens as
		        	      // a new, cleared task so a station can be picked.
		        	      if(station != null)
		        	      {
		        	    	  PlayerIntentHelper helper = new PlayerIntentHelper(getActivity());
		        	    	
		        	    	  Intent playerActivityIntent = helper.getPlayerIntent();
		        	    	
							  startActivity(playerActivityIntent);
		        	      }
		        	      else
		        	      {
		        	    	  Intent intent = new Intent(getActivity(), StationsListActivity.class);
		                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                      startActivity(intent);
		        	      }
		        	  }
		          }));
		
		// Shows contact us when the product or at least one station has contact details. The check
		// stops at the first non-empty contact.
		addSubscription(Observable.combineLatest(stationsObservable, productObservable, new Func2<List<Station>, Product, Boolean>()
		                    {
                    			@Override
                    			public Boolean call(List<Station> stations, Product product)
                    			{
                    				if(!product.getContact().isEmpty())
                    					return true;
                    				for(Station s : stations)
                    					if(!s.getContact().isEmpty())
                    						return true;
                    				
                    				return false;
                    			}
		                    })
		                    .subscribe(new CrashlyticsLoggingSubscriber<Boolean>()
                		    {
                		    	@Override
                				public void onNext(Boolean hasContactInfo)
                				{
                					if(hasContactInfo)
                						contactUsItem.setVisibility(View.VISIBLE);
                					else
                						contactUsItem.setVisibility(View.GONE);
                				}
                	        }));
		
		
	    // Pairs stations with the product so the subscriber can choose the profile image border
	    // colour from either one.
	    addSubscription(Observable.combineLatest(stationsObservable, productObservable,
                            		new Func2<List<Station>, Product, Tuple2<List<Station>, Product>>()
                                    {
                                        @Override
                                        public Tuple2<List<Station>, Product> call(List<Station> stations, Product product)
                                        {
                                            return new Tuple2<List<Station>, Product>(stations, product);
                                        }
                            		})
            		    .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<List<Station>, Product>>()
            				   {
        		        	      @Override
        						  public void onNext(Tuple2<List<Station>, Product> tuple2)
        		        	      {
        		        	    	  List<Station> stations = tuple2.getA();
        		        	    	  Product product = tuple2.getB();
        		        	    	  
        		        	    	  // With a station selected, the border takes that station's
        		        	    	  // primary colour. If no station matches, the border is left
        		        	    	  // unchanged. With no station selected, the product's primary
        		        	    	  // colour is used.
        		        	    	  if (!StringUtils.IsNullOrEmpty(stationId)) {
        	            				for (Station s : stations) {
        	            					if(s.getId().equals(stationId)) {
										        Colour colour = s.getColours().getPrimary();
                                                userProfileImage.setBorderColor(Color.rgb(colour.getR(), colour.getG(), colour.getB()));
        	            					}
        	            				}
        		        	    	  }
                                      else {
									      Colour colour = product.getColours().getPrimary();
                                          userProfileImage.setBorderColor(Color.rgb(colour.getR(), colour.getG(), colour.getB()));
        		        	    	  }
        		        	      }
            		        }));

        // One call per content entry. Landing intents carry the localised label as
        // selected_content_type, except the shows landing intent, which has none. The podcasts
        // entry is driven by audio playlists content.
        setupSidemenuItem(feedsItem, newsItemClicksObservable, hasFeedsObservable,
                new Intent(getActivity(), FeedsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.feeds_label)),
                new Intent(getActivity(), FeedsActivity.class),
                new Intent(getActivity(), FeedsDetailActivity.class));

        setupSidemenuItem(photosItem, photosItemClicksObservable, hasPhotosObservable,
                new Intent(getActivity(), PhotoAlbumsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.photos_label)),
                new Intent(getActivity(), PhotoAlbumsActivity.class),
                new Intent(getActivity(), PhotoAlbumsDetailActivity.class));

        setupSidemenuItem(djsItem, djsItemClicksObservable, hasDJsObservable,
                new Intent(getActivity(), DJsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.djs_label)),
                new Intent(getActivity(), DJsActivity.class),
                new Intent(getActivity(), DJsDetailActivity.class));

        setupSidemenuItem(eventsItem, eventsItemClicksObservable, hasEventsObservable,
                new Intent(getActivity(), EventsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.events_label)),
                new Intent(getActivity(), EventsActivity.class),
                new Intent(getActivity(), EventsDetailActivity.class));

        setupSidemenuItem(podcastsItem, podcastsItemClicksObservable, hasPlaylistsObservable,
                new Intent(getActivity(), PlaylistsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.podcasts_label)),
                new Intent(getActivity(), PlaylistsActivity.class),
                new Intent(getActivity(), PlaylistsDetailActivity.class));

        setupSidemenuItem(showsItem, showsItemClicksObservable, hasProgrammesObservable,
                new Intent(getActivity(), ProgrammesLandingActivity.class),
                new Intent(getActivity(), ProgrammesActivity.class),
                new Intent(getActivity(), ProgrammesDetailActivity.class));

        setupSidemenuItem(videosItem, videosItemClicksObservable, hasVideosObservable,
                new Intent(getActivity(), VideoPlaylistsLandingActivity.class).putExtra("selected_content_type", getResources().getString(R.string.videos_label)),
                new Intent(getActivity(), VideoPlaylistsActivity.class),
                new Intent(getActivity(), VideoPlaylistsDetailActivity.class));

        
        // Unlike toHasContentObservable, this keeps only stations with non-empty history and never
        // the product's own entry. It yields an empty map when playouthistory is disabled. It has
        // two subscribers below, and each subscription of combineLatest subscribes to the three
        // sources again.
        Observable<Map<String, List<PlayoutHistoryItem>>> filteredItems = Observable.combineLatest(stationsObservable, productObservable, last10SongsObservable, new Func3<List<Station>, Product, Map<String, List<PlayoutHistoryItem>>, Map<String, List<PlayoutHistoryItem>>>()
				{
					@Override
					public Map<String, List<PlayoutHistoryItem>> call(List<Station> stations, Product product, Map<String, List<PlayoutHistoryItem>> last10Songs)
					{
						Map<String, List<PlayoutHistoryItem>> filtered = new HashMap<String, List<PlayoutHistoryItem>>();
						
						if(product.isContentEnabled("playouthistory"))
							for(Station s : stations)
								if(last10Songs.containsKey(s.getId()) && !last10Songs.get(s.getId()).isEmpty())
									filtered.put(s.getId(), last10Songs.get(s.getId()));
						
						return filtered;
					}
                });
        addSubscription(
			filteredItems.subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PlayoutHistoryItem>>>()
			{
				@Override
				public void onNext(Map<String, List<PlayoutHistoryItem>> items)
				{
					// filteredItems holds only non-empty lists, so any entry makes the item
					// visible; an empty map hides it.
					int state = View.GONE;
					for(List<PlayoutHistoryItem> itemsForStation : items.values())
						if(!itemsForStation.isEmpty())
							state = View.VISIBLE;
					
					last10SongsItem.setVisibility(state);
				}
			}));
		
		addSubscription(
				ObservableOps.mergeLatestWithClickstream(last10SongsItemClicksObservable, 
						filteredItems)
						.subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PlayoutHistoryItem>>>()
						{
							@Override
							public void onNext(Map<String, List<PlayoutHistoryItem>> items) {
								// Several stations open the landing list. A single station opens
								// its history directly, with the station id sent as both
								// selected_item and selected_item_parent_id. No stations means a
								// click does nothing.
								if(items.size() > 1)
				                {
				                	Intent intent = new Intent(getActivity(), LastTenSongsLandingActivity.class);
				                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                    startActivity(intent);
				                }
				                else if(items.size() == 1)
				                {
				                	Intent intent = new Intent(getActivity(), LastTenSongsActivity.class);
				                	Map.Entry<String, List<PlayoutHistoryItem>> entry = items.entrySet().iterator().next(); 
				                	intent.putExtra("selected_item", entry.getKey());
				                	intent.putExtra("selected_item_parent_id", entry.getKey());
				                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                    startActivity(intent);
				                }
							}
						}));
		
		// Refreshes the logo each time the product emits.
		addSubscription(productObservable.subscribe(new CrashlyticsLoggingSubscriber<Product>()
				{
					@Override
					public void onNext(Product product)
					{
						setProductLogoView(product);
					}
                }));
		
		
		// Collects the ids of the product and each station whose contact is non-null and
		// non-empty, product first. Example: a product with no contact and stations s1 and s2 with
		// contacts gives ["s1","s2"], so a click opens the landing screen.
		addSubscription(ObservableOps.mergeLatestWithClickstream(contactUsItemClicksObservable,
							Observable.combineLatest(productObservable, stationsObservable, new Func2<Product, List<Station>, List<String>>()
							{
								@Override
								public List<String> call(Product product, List<Station> stations)
								{
									List<String> ids = new ArrayList<String>();
									if(product.getContact() != null && !product.getContact().isEmpty())
										ids.add(product.getId());
									
									for(Station s : stations)
										if(s.getContact() != null && !s.getContact().isEmpty())
											ids.add(s.getId());
									
									return ids;
								}
							}))
							.subscribe(
								new CrashlyticsLoggingSubscriber<List<String>>()
								{
									@Override
									public void onNext(List<String> ids)
									{
										if(ids.size() > 1)
						                {
						                	Intent intent = new Intent(getActivity(), ContactUsLandingActivity.class);
						                	intent.putExtra("selected_content_type", getResources().getString(R.string.contact_us_label));
						                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						                    startActivity(intent);
						                }
						                else if(ids.size() == 1)
						                {
						                	Intent intent = new Intent(getActivity(), ContactUsDetailActivity.class);
						                	intent.putExtra("selected_item", ids.get(0));
						                	intent.putExtra("selected_content_type", getResources().getString(R.string.contact_us_label));
						                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						                    startActivity(intent);
						                }
									}
								}));
		
		// The subject is itself an Observer, so it receives any completion or error too, after
		// which a PublishSubject emits nothing more to the host's subscribers.
		addSubscription(enabledContentObservable.subscribe(enabledContentSubject));
	}

	/**
	 * Pairs with startTrackingFacebookStatus in onResume. The subscriptions are not touched here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		facebookLoginHelper.stopTrackingFacebookStatus();

	}
	
	// Shows the item only when it has content and opens the matching screen on click
	private void setupSidemenuItem(View view, Observable<View> clicksObs, Observable<Map<String, List<String>>> contentObs,
			Intent landingIntent, Intent contentIntent, Intent detailIntent)
	{
		// Visibility follows each emission of the content map.
		addSubscription(contentObs.subscribe(new SetVisibilityFromAssociatedContentSubscriber(view)));
		
		// Clicks use the latest content map, so the screen chosen reflects content as of that
		// click.
		addSubscription(ObservableOps.mergeLatestWithClickstream(clicksObs, contentObs)
				.subscribe(new LaunchNextContentSubscriber(landingIntent, contentIntent, detailIntent)));
	}
	
	/**
	 * Asks ImageFinder for the logo that suits a 400 by 150 size. When none is found, productLogo
	 * keeps whatever it showed before. Otherwise Picasso loads the image from the logo URL into
	 * productLogo.
	 */
	private void setProductLogoView(Product product)
	{
		Image logo = new ImageFinder(product.getLogos()).findImage(400, 150);
		
		
		if(logo != null)
			Picasso.with(getActivity()).load(logo.getUrl().toString()).into(productLogo);
	}
	
	/**
	 * Builds a new list of all ten ripple wrappers on each call. onResume calls it once per resume
	 * for the ripple colour subscriber.
	 */
	private List<MaterialRippleLayout> getListOfRippleLayout()
	{
		List<MaterialRippleLayout> rippleLayouts = new ArrayList<MaterialRippleLayout>();
		
		rippleLayouts.add(playerRippleLayout);
		rippleLayouts.add(last10SongRippleLayout);
		rippleLayouts.add(djsRippleLayout);
		rippleLayouts.add(showsRippleLayout);
		rippleLayouts.add(eventsRippleLayout);
		rippleLayouts.add(feedsRippleLayout);
		rippleLayouts.add(podcastsRippleLayout);
		rippleLayouts.add(photosRippleLayout);
		rippleLayouts.add(videosRippleLayout);
		rippleLayouts.add(contactusRippleLayout);
		
		return rippleLayouts;
	}
}
