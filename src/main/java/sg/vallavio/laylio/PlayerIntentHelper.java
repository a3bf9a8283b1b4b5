/*
 * Keeps the player screen's launch Intent in default shared preferences as an intent URI string,
 * so the last chosen station or playlist item is kept between screens. The setters load the stored
 * intent or create a new one, add their extras, point it at the stream or file player activity and
 * save it back. The getters parse it again and read single extras, falling back to an empty string
 * or null.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class PlayerIntentHelper
{
    private static final String PLAYER_INTENT_KEY = "player_intent";
    public static final String SELECTED_STATION_KEY = "selected_station";
    private static final String SELECTED_PLAYLIST_KEY = "selected_playlist";
    private static final String SELECTED_ITEM_URL_KEY = "selected_item_url";
    private final Context context;

    public PlayerIntentHelper(Context context)
    {
        this.context=context;
    }

    /**
     * Returns null when nothing is stored or the string can't be parsed. setFlags replaces any
     * flags from the stored URI with FLAG_ACTIVITY_CLEAR_TOP alone.
     */
    public Intent getPlayerIntent()
    {
        Intent intent=null;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String intentUri = sharedPreferences.getString(PLAYER_INTENT_KEY, "");

        if(!intentUri.isEmpty())
            try
            {
                intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch(URISyntaxException e)
            {
            }
        return intent;
    }

    public String getSelectedStationId()
    {
       return getStringFromIntent(getPlayerIntent(), SELECTED_STATION_KEY,"");
    }

    /**
     * Reusing the stored intent keeps its other extras, such as a playlist id, while the target
     * becomes StreamPlayerActivity; commit writes before returning.
     */
    public void setSelectedStation(final String stationId)
    {
        Intent intent = getPlayerIntent();
        if(intent == null)
            intent = new Intent(context, StreamPlayerActivity.class);
        // Also needed for a reused intent that may still target FilePlayerActivity.
        intent.setClass(context, StreamPlayerActivity.class);
        intent.putExtra(SELECTED_STATION_KEY, stationId);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(PLAYER_INTENT_KEY, intent.toUri(Intent.URI_INTENT_SCHEME)).commit();
    }

    /**
     * url must not be null, since its string form is stored. Any station extra saved earlier stays
     * on the intent.
     */
    public void setSelectedPlaylistItem(final String playlistId, final URL url)
    {
       Intent intent = getPlayerIntent();
        if(intent == null)
            intent = new Intent(context, FilePlayerActivity.class);
        intent.putExtra(SELECTED_PLAYLIST_KEY, playlistId);
        intent.putExtra(SELECTED_ITEM_URL_KEY, url.toString());
        intent.setClass(context, FilePlayerActivity.class);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(PLAYER_INTENT_KEY, intent.toUri(Intent.URI_INTENT_SCHEME)).commit();
    }

    public String getSelectedPlaylistId()
    {
        return getStringFromIntent(getPlayerIntent(), SELECTED_PLAYLIST_KEY, "");
    }

    public URL getSelectedPlaylistItemUrl()
    {
        // Stays null when no URL is stored or the text is not a valid URL, because the constructor
        // then throws MalformedURLException.
        URL url=null;
        try
        {
            url = new URL(getStringFromIntent(getPlayerIntent(), SELECTED_ITEM_URL_KEY,""));
        } catch(MalformedURLException e)
        {
        }
        return url;
    }

    /**
     * Returns defaultString both when the intent is null and when the extra is absent.
     */
    private String getStringFromIntent(Intent intent, String key, String defaultString)
    {
        String value=defaultString;
        if(intent!=null) {
            final String extra = intent.getStringExtra(key);
            if(extra!=null) {
                value = extra;
            }
        }
        return value;
    }
}
