/*
 * Serves three SQLite tables through ContentResolver, picking the table from the URI's last path
 * segment. Every query, insert, update and delete is handed straight to the matching
 * SQLiteDatabase call. The schema is created once, by DatabaseHelper, when the database is first
 * opened. Column names here must match what Universal and the queue writer read and write.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The app's database: the broadcast table, the offline stats table and the queued-requests table,
 * each reached at content://AUTHORITY/{table}. Selections and their arguments are passed through to
 * SQLite as they are.
 */
public class AppContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.application.provider";
    public static final Uri QUEUED_REQUESTS_URI = uri("queued_requests");
    /**
     * clearAppData empties each of these tables, so a table added to the schema also needs adding
     * here.
     */
    public static final List<String> TABLES = Arrays.asList("broadcast", "offline_stats", "queued_requests");

    private SQLiteOpenHelper helper;

    public static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // For example, .../broadcast gives "broadcast". A URI with an id appended, such as the one
        // insert returns, ends in the number and is rejected; rows are chosen by selection
        // instead.
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Passes null for groupBy and having, so no grouping is done.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
        // row id is appended.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // For example, the broadcast table gives
        // vnd.android.cursor.dir/vnd.com.application.provider.broadcast.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The database file is application.db at schema version 1.
            super(context, "application.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The flag columns are TEXT and are read back by Universal.flag, so "true" or "1" both
            // count as set.
            db.execSQL("CREATE TABLE broadcast (_id INTEGER PRIMARY KEY AUTOINCREMENT, _moduleid TEXT, _broadcastid TEXT,"
                    + " _title TEXT, _description TEXT, _approverid TEXT, _by TEXT, _link TEXT, _actionurl TEXT,"
                    + " _sentdate TEXT, _senttime TEXT, _likecount TEXT, _viewcount TEXT, _islike TEXT, _isread TEXT,"
                    + " _issharingenabled TEXT, _isarchived TEXT)");
            db.execSQL("CREATE TABLE offline_stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, _offline_module_id TEXT,"
                    + " _offline_broadcast_id TEXT, _offline_action_id TEXT, _offline_api_type TEXT,"
                    + " _offline_action_value TEXT, _offline_timestamp INTEGER, _offline_sync_flag TEXT)");
            db.execSQL("CREATE TABLE queued_requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, _url TEXT, _data TEXT,"
                    + " _api_type INTEGER, _timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
