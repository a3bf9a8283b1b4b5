/*
 * Keeps every content type in one SQLite table, taking the type from the URI's first path segment
 * and pairing it with the owner id as the primary key. An insert replaces the earlier row for that
 * type and owner and notifies the type's URI, and query cursors are registered for that
 * notification. Update and delete throw, so rows are only ever replaced.
 */
package sg.vallavio.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the synced configuration in SQLite. Each content type has its own URI
 * ({@code content://<authority>/<type>}); each row holds one owner's (product or station) value as
 * JSON, in the columns {@link #OWNER_ID} and {@link #JSON}.
 */
public class RadioactiveContentProvider extends ContentProvider {

    public static final String OWNER_ID = "owner_id";
    public static final String JSON = "json";

    private static final String TABLE = "content";
    /**
     * This column keeps content types apart inside the single table and is never returned by
     * query.
     */
    private static final String TYPE = "type";

    private SQLiteOpenHelper dbHelper;

    public static Uri getStationsUri(String authority) {
        return uri(authority, "stations");
    }

    public static Uri getProductsUri(String authority) {
        return uri(authority, "products");
    }

    public static Uri getAdswizzZonesUri(String authority) {
        return uri(authority, "adswizzzones");
    }

    public static Uri getFeedsUri(String authority) {
        return uri(authority, "feeds");
    }

    public static Uri getDJsUri(String authority) {
        return uri(authority, "djs");
    }

    public static Uri getPhotoAlbumsUri(String authority) {
        return uri(authority, "photoalbums");
    }

    public static Uri getPlayoutHistoryUri(String authority) {
        return uri(authority, "playouthistory");
    }

    public static Uri getEventsUri(String authority) {
        return uri(authority, "events");
    }

    public static Uri getPlaylistsUri(String authority) {
        return uri(authority, "audioplaylists");
    }

    public static Uri getProgrammesUri(String authority) {
        return uri(authority, "programmes");
    }

    public static Uri getVideoPlaylistsUri(String authority) {
        return uri(authority, "videoplaylists");
    }

    public static Uri getUserProfileUri(String authority) {
        return uri(authority, "userprofiles");
    }

    private static Uri uri(String authority, String type) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(type).build();
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SQLiteOpenHelper(getContext(), "radioactive.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite key on type and owner id is what makes CONFLICT_REPLACE overwrite
                // an owner's earlier row instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (" + TYPE + " TEXT NOT NULL, " + OWNER_ID
                        + " TEXT NOT NULL, " + JSON + " TEXT NOT NULL, PRIMARY KEY (" + TYPE + ", "
                        + OWNER_ID + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Rows of the URI's content type: the columns owner_id and json. Selection and sort order are
     * ignored; the cursor is told when that type changes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Rows are filtered only on the type and ordered by owner id. The caller's projection,
        // selection, arguments and sort order have no effect.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{OWNER_ID, JSON},
                TYPE + " = ?", new String[]{type(uri)}, null, null, OWNER_ID);
        // Registering the URI lets a CursorLoader reload when insert calls notifyChange on the
        // same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Replaces the owner's row of the URI's content type and notifies the URI's observers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copying the values keeps the added type column out of the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        row.put(TYPE, type(uri));
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        // Notifying after the write means a reloading cursor sees the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri.buildUpon().appendPath(values.getAsString(OWNER_ID)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("rows are replaced with insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("rows are only replaced");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.sg.vallavio." + type(uri);
    }

    private static String type(Uri uri) {
        // Only the first path segment counts, so a URI without any path segment throws
        // IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);
    }
}
