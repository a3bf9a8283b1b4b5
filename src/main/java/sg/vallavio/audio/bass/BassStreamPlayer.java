/*
 * Plays an AAC or Opus internet radio stream through the BASS library and reports buffering,
 * readiness, now-playing songs and ad markers to the StreamPlayer base. The constructor picks the
 * stream, AAC first and Opus second, adds the ad parameters to its URL and sets global BASS
 * options. openStreamingThread initialises BASS and opens the URL on a new thread, guarded by a
 * request ticket. It then polls the buffer through the handler every 50 ms until playback can
 * start, and startPlayStream registers the syncs and plays. Metadata from the first check and from
 * the syncs goes through processMetadata, which reports the song and passes the raw tags to the ad
 * processor; killPlayer tears everything down in reverse.
 */
package sg.vallavio.audio.bass;

import android.os.Handler;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSOPUS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.adwizz.AdswizzParams;
import sg.vallavio.adwizz.AdswizzProcessor;
import sg.vallavio.adwizz.AdswizzProcessorListener;
import sg.vallavio.app.CommonStringResId;
import sg.vallavio.audio.MusicPlayerException;
import sg.vallavio.audio.StreamPlayer;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.utils.StringUtils;

public class BassStreamPlayer extends StreamPlayer implements AdswizzProcessorListener
{
	private Station station;
	private Handler mHandler;	
	public static final String STREAM_URL = "StreamUrl=";
	public static final String STREAM_URL_JSON = "StreamUrl='%7B";
	public static final String STREAM_ADSWIZZ = "adw_ad='true'";
	
	/**
	 * BASS handle of the current stream, shared by the opener thread, the handler polling and the
	 * sync callbacks; -1 before any open, and 0 after a failed creation.
	 */
	protected int audioOutStream = -1;
    /**
     * Request counter, read and bumped only under lock; each open takes the next value as its
     * ticket, so only the most recent open keeps its handle.
     */
    private int req;
    private Object lock = new Object();
	private StreamBufferingAndPlay bufferAndPlay = new StreamBufferingAndPlay();
	private EndSyncCallback endSyncCallback = new EndSyncCallback();
    private MetaSyncCallback metaSyncCallback = new MetaSyncCallback();
    private StreamDownloadCallback streamDownloadCallback = new StreamDownloadCallback();
	
    private String streamUrl = null;
    private StreamFormat streamFormat = null;
    private AdswizzProcessor adswizzProcessor = null;
    
	public BassStreamPlayer(Station station, AdswizzConfiguration adswizzCfg, boolean bUserAction, Handler handler) throws MusicPlayerException
	{
		super(bUserAction, handler);
		this.station = station;
		
		// AAC is preferred; Opus is only tried when the station has no AAC stream, and a station
		// with neither fails construction with a decoding error.
		Stream stream = station.getStream(StreamFormat.AAC);
		
		if (stream == null) {
			stream = station.getStream(StreamFormat.OPUS);
		}
		
		if (stream == null) {
			Log.e("RadioactiveService", "unknown stream format, supported formats are AAC and OPUS");
			throw new MusicPlayerException(CommonStringResId.Audio__errDecoding);
		}

		this.streamUrl = prepareStreamingUrl(stream, adswizzCfg.getParams());
		this.streamFormat = stream.getFormat();
		mHandler = handler;
		adswizzProcessor = new AdswizzProcessor(adswizzCfg.getZones());
		adswizzProcessor.registerListener(this);

		// Status updates every 100 ms, no network prebuffer, so the buffering poll in
		// StreamBufferingAndPlay decides when to start, and a 5000 ms playback buffer.
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 100);
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 5000);
		BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, getDeviceUserAgent());
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
	}

	public String prepareStreamingUrl(Stream stream, AdswizzParams adswizzParams)
	{
		String url = stream.getUrl();
		int pos = url.indexOf("?");
		
		if (pos <= 0) {
			url += "?";
		} else { 
			url += "&";
		}
		
		url += adswizzParams.getUrlencodedStreamingParamsString();
		
		return url;
	}
	
	/**
	 * get Device user agent
	 */
	public String getDeviceUserAgent()
	{
		return System.getProperty("http.agent");
	}

	/**
	 * Open streaming url on a thread and play in Buffer and Play 
	 */
	public void openStreamingThread()
	{
		// If BASS cannot be initialised, no thread starts and nothing is opened.
		if (initLibrary()) {
			// start a new thread for opening URL
			new Thread(new OpenStreamUrl(streamUrl, streamFormat)).start();		
		}
	}

	/**
	 * Destroy Player, kill player and free resources.
	 */
	@Override
	public void killPlayer(boolean bUserAction)
	{
		// Polling is removed from the handler before the handle is stopped and freed, so
		// StreamBufferingAndPlay cannot run on a freed stream; BASS is then stopped and released
		// last.
		reportStreamStopped(station);

		setPlayerReady(false);
		mHandler.removeCallbacks(bufferAndPlay);
		// stop channel
		BASS.BASS_ChannelStop(audioOutStream);
		// free stream
		BASS.BASS_StreamFree(audioOutStream);
		// stop bass
		BASS.BASS_Stop();
		// free bass
		freeResources();
	}
	
	/**
	 * Free BASS resources 
	 */
	public void freeResources()
	{
	    // free bass
	    BASS.BASS_Free();
	}
	
	
	public String getStreamingUrl()
	{
		return streamUrl;
	}
	
	/**
	 * Initialise the BASS library; an already initialised library counts as success
	 */
	private boolean initLibrary()
	{
		boolean ret = true;
		
	    // Device -1 is the default output at 44100 Hz with no flags; every error code except
	    // BASS_ERROR_ALREADY makes this return false.
	    if ( !BASS.BASS_Init(-1, 44100, 0) )
	    {
	        switch( BASS.BASS_ErrorGetCode() )
	        {
	            case BASS.BASS_ERROR_DEVICE :
	            	Log.e("RadioactiveService", "Audio > Invalid Device");
	            	ret = false;
	            	break;
	            case BASS.BASS_ERROR_ALREADY :
	            	Log.e("RadioactiveService", "Audio > Already Initialized");
	            	break;
	            case BASS.BASS_ERROR_DRIVER :
	            	Log.e("RadioactiveService", "Audio > Missing Device Driver");
	            	ret = false;
	                break;
	            case BASS.BASS_ERROR_FORMAT :
	            	Log.e("RadioactiveService", "Audio > Not Supported Format");
	            	ret = false;
	                break;
	            case BASS.BASS_ERROR_MEM :
	            	Log.e("RadioactiveService", "Audio > Insufficient Memory");
	            	ret = false;
	                break;
	            case BASS.BASS_ERROR_NO3D :
	            	Log.e("RadioactiveService", "Audio > Missing 3D Support");
	            	ret = false;
	                break;
	            case BASS.BASS_ERROR_DX :
	            	Log.e("RadioactiveService", "Audio > Missing DX or ALSA");
	            	ret = false;
	                break;
	            default :
	            	Log.e("RadioactiveService", "Audio > Unknown Error");
	            	ret = false;
	                break;
	        }
	    }
	    
	    return ret; 
	}

	/**
	 * Bass callbacks 
	 */
	private class OpenStreamUrl implements Runnable {	
		private String streamUrl;
		private StreamFormat streamFormat;
		
		public OpenStreamUrl(String streamUrl, StreamFormat streamFormat)
		{
			this.streamUrl = streamUrl;
			this.streamFormat = streamFormat;
		}
		
		@Override
		public void run() {
			// Runs at urgent audio priority because stream creation here can block on the network.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // open URL
            int ticket;
            synchronized (lock) { // make sure only 1 thread at a time can do the following
                ticket = ++req; // increment the request counter for this request
            }
            // stop and free the previous stream
            BASS.BASS_ChannelStop(audioOutStream);
            BASS.BASS_StreamFree(audioOutStream);
            int newStream;
            switch (streamFormat)
            {
                case AAC:
                    // BASS_STREAM_STATUS routes the server's headers to the download callback, and
                    // the ticket travels as the callback's user data.
                    newStream = BASS_AAC.BASS_AAC_StreamCreateURL(streamUrl, 0, BASS.BASS_STREAM_STATUS, streamDownloadCallback, ticket);
                    break;
                case OPUS:
                    newStream = BASSOPUS.BASS_OPUS_StreamCreateURL(streamUrl, 0, BASS.BASS_STREAM_STATUS, streamDownloadCallback, ticket);
                    break;
                default:
                    newStream = BASS.BASS_StreamCreateURL(streamUrl, 0, BASS.BASS_STREAM_STATUS, streamDownloadCallback, ticket);
                    break;
            }
            synchronized (lock) {
                // Creating the stream can block on the network. If another open started meanwhile,
                // this stream is freed and the newer request's handle stays.
                if (ticket != req) // there is a newer request, discard this stream
                {
                    BASS.BASS_StreamFree(newStream);
                    return;
                }
                audioOutStream = newStream;
            }

            // A zero handle means creation failed, so the buffering poll is never started for it.
            if (audioOutStream != 0)
            {

                // play after some time buffering happens.
                mHandler.postDelayed(bufferAndPlay, 50);
            }	        
		}
	}
	
	private class StreamBufferingAndPlay implements Runnable {
		@Override
		public void run() {
			// check download progress
			long progress = (BASS.BASS_StreamGetFilePosition(audioOutStream, BASS.BASS_FILEPOS_BUFFER) * 100)
					/ BASS.BASS_StreamGetFilePosition(audioOutStream, BASS.BASS_FILEPOS_END);// percentage of
																			// buffer
																			// filled

			reportBufferPercentageFilled((int) progress);

			// Playback starts once the buffer is over 99 percent or the connection has closed, so
			// a finished download plays what it has rather than polling forever.
			if (progress > 99 || BASS.BASS_StreamGetFilePosition(audioOutStream, BASS.BASS_FILEPOS_CONNECTED) == 0) { // finished
				// buffering, so play...
                processMetadata();
				// start playing in player callback
				startPlayStream();
				
			} else {
				// buffering is not finished, so check progress again after
				// short delay
				mHandler.postDelayed(this, 50);
			}
		}
	}
	
	/**
	 * Play stream 
	 */
	private void startPlayStream()
	{			
		// set syncs for metadata changes and end of stream
		BASS.BASS_ChannelSetSync(audioOutStream, BASS.BASS_SYNC_META, 0, metaSyncCallback, 0); // Shoutcast sync
		// Shoutcast META and Ogg change events both go to processMetadata, so AAC and Opus streams
		// share the same parsing.
		BASS.BASS_ChannelSetSync(audioOutStream, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncCallback, 0); // Ogg sync
		BASS.BASS_ChannelSetSync(audioOutStream, BASS.BASS_SYNC_END, 0, endSyncCallback, 0);
		// play new stream
		BASS.BASS_ChannelPlay(audioOutStream, false);
		// Ready is set before the status and start reports so listeners see a ready player.
		setPlayerReady(true);

		reportAudioStatusUpdated(CommonStringResId.Audio__StreamReady);
		reportStreamStarted(this.station);
	}
	
	private class MetaSyncCallback implements BASS.SYNCPROC {
		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			processMetadata();
		}
	}
	
	private class EndSyncCallback implements BASS.SYNCPROC {		
		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) {
		}
	}	

	private class StreamDownloadCallback implements BASS.DOWNLOADPROC {
		@Override
		public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
		}
	}
	
	/**
	 * Process dynamic Metadata
	 */
	private void processMetadata()
    {
		// Marks the player ready on each call; this also runs once just before startPlayStream.
		setPlayerReady(true);

		// get the Shoutcast metadata
        Object meta = BASS.BASS_ChannelGetTags(audioOutStream, BASS.BASS_TAG_META);

        if (meta instanceof String) {
        	String metaInfo = (String) meta;
        	
        	Log.i("Meta", metaInfo);
        	
                // Tags of 15 characters or fewer are ignored; longer ones are split on ";", e.g.
                // "StreamTitle='A';StreamUrl='%7B...%7D';" gives element 1 starting with
                // StreamUrl='%7B, a URL-encoded JSON object.
                if(metaInfo.length() > 15) {
                    String[] streamSongInfo = metaInfo.split(";");
                    if(streamSongInfo != null && streamSongInfo.length > 1 ) {
                        //stream song info found, something like: StreamUrl='%7B%22current_song%22:%7B%22artist%22:...%7D%7D';
                        if (streamSongInfo[1].startsWith(STREAM_URL_JSON) &&
                                (metaInfo.contains(STREAM_ADSWIZZ) || !metaInfo.contains(STREAM_ADSWIZZ)))
                        {
                            //Report current track playing
                            JSONObject currentSong = new JSONObject();
                            // STREAM_URL_JSON starts with STREAM_URL, so this holds whenever the
                            // outer branch was taken.
                            if(!StringUtils.IsNullOrEmpty(streamSongInfo[1]) && streamSongInfo[1].startsWith(STREAM_URL)) {
                                //Got a String that is not Null and started match expected JSONSTring
                                //Decode string since will be URLEncoded
                                String songJson = StringUtils.URLDecode(streamSongInfo[1]).replace("'", "");
                                songJson = songJson.replace(STREAM_URL, "");
                                //Extract Current Song Information
                                try
                                {
                                    JSONObject jsonBlob = new JSONObject(songJson);
                                    JSONObject current_song_json = jsonBlob.optJSONObject("current_song");
                                    if(current_song_json != null) {
                                        // optString yields an empty string for a missing key,
                                        // which is passed through NullIfEmpty before being stored.
                                        currentSong.put("id", StringUtils.NullIfEmpty(current_song_json.optString("id")));
                                        currentSong.put("coverUrl", StringUtils.NullIfEmpty(current_song_json.optString("coverUrl")));
                                        currentSong.put("track", StringUtils.NullIfEmpty(current_song_json.optString("track")));
                                        currentSong.put("artist", StringUtils.NullIfEmpty(current_song_json.optString("artist")));
                                    }
                                } catch (JSONException e1)
                                {
                                    // On a parse error currentSong stays empty, and an empty Song
                                    // is still reported below.
                                    e1.printStackTrace();
                                }

                                Song song = new Song(currentSong);
                                reportMetadataUpdated(song);
                            }

                            // The raw tag string goes to the ad processor whether or not the song
                            // JSON parsed.
                            initiateAdswizz(metaInfo);
                        }
                        else if(!streamSongInfo[1].startsWith(STREAM_URL_JSON) && metaInfo.contains(STREAM_ADSWIZZ))
                        {
                            initiateAdswizz(metaInfo);
                        }
                    }
                }
        }
    }
	
	private void initiateAdswizz(String metaInfo)
    {
        // The processor reports back through the listener registered in the constructor, which
        // lands in adswizzProcessor__onAdswizzProcessed.
        adswizzProcessor.extractAdswizzParamFromMetadata(metaInfo);
    }

    @Override
    public void adswizzProcessor__onAdswizzProcessed(AdswizzInfo adswizzInfo)
    {
        // A null result is dropped, so only real ad info reaches the base class.
        if(adswizzInfo!=null)
        {
            reportAdswizzAvailable(adswizzInfo);
        }
    }
}
