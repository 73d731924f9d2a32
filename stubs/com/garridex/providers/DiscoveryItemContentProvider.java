// Stand-in for the discovery app's content provider: a small in-memory SQLite store of discovery items and posted events.
package com.garridex.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DiscoveryItemContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garridex.providers.DiscoveryItemContentProvider";

    /** Tables; a path with a table's name inserts into it and queries it. */
    private static final String[] TABLES = {"discovery_item", "related_item", "discovery_event", "tapestry",
            "initial_tapestry"};
    private static final String[] COLUMNS = {
            "id, title, description, thumbnail_url, originated_tapestry_ids, partner, url, discovery_type INTEGER, "
                    + "author, price, currency_code, rating, rating_count, volume_id, artist, released_year, album, "
                    + "source, artist_id, album_id, track_id",
            "guid, thumbnail",
            "event_type INTEGER, discovery_item_id, timestamp INTEGER, rating INTEGER, key, user_state",
            "event_type INTEGER, tapestry_type INTEGER, height INTEGER, width INTEGER, x INTEGER, y INTEGER, id, "
                    + "parent_id, title, description, partner, created_date, modified_date, volume_id, url, text, "
                    + "chapter_path, end_offset, end_path, start_offset, start_path, author, author_url, html, "
                    + "provider, provider_url, type, artist, released_year",
            "time INTEGER"};
    private static final int ITEM_BY_ID = 10, ITEM_BY_VOLUME_ID = 11, ITEM_BY_URL = 12, RELATED_BY_GUID = 13,
            ORIGINATED_BY_ID = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
        MATCHER.addURI(AUTHORITY, "discovery_item/*", ITEM_BY_ID);
        MATCHER.addURI(AUTHORITY, "discovery_item_volume_id/*", ITEM_BY_VOLUME_ID);
        MATCHER.addURI(AUTHORITY, "discovery_item_url", ITEM_BY_URL);
        MATCHER.addURI(AUTHORITY, "related_item/*", RELATED_BY_GUID);
        MATCHER.addURI(AUTHORITY, "originated_tapestry_id/*", ORIGINATED_BY_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (int i = 0; i < TABLES.length; i++) {
                    db.execSQL("CREATE TABLE " + TABLES[i] + " (" + COLUMNS[i] + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] key = {uri.getLastPathSegment()};
        int code = MATCHER.match(uri);
        switch (code) {
        case ITEM_BY_ID:
            return db.query("discovery_item", projection, "id = ?", key, null, null, sortOrder);
        case ITEM_BY_VOLUME_ID:
            return db.query("discovery_item", projection, "volume_id = ?", key, null, null, sortOrder);
        case RELATED_BY_GUID:
            return db.query("related_item", projection, "guid = ?", key, null, null, sortOrder);
        case ORIGINATED_BY_ID:
            // One row per id in the item's comma-separated originated_tapestry_ids.
            MatrixCursor rows = new MatrixCursor(new String[] {"originated_tapestry_ids"});
            Cursor c = db.query("discovery_item", new String[] {"originated_tapestry_ids"}, "id = ?", key, null,
                    null, null);
            if (c.moveToFirst() && c.getString(0) != null) {
                for (String id : c.getString(0).split(",")) {
                    if (!id.trim().isEmpty()) {
                        rows.addRow(new Object[] {id.trim()});
                    }
                }
            }
            c.close();
            return rows;
        default:
            return db.query(table(uri, code), projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, MATCHER.match(uri));
        ContentValues row = new ContentValues(values);
        if (table.equals("initial_tapestry")) {
            row.put("time", System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table, null, row));
    }

    /** By volume id (path), or by url (the selection string is the url itself). */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
        case ITEM_BY_VOLUME_ID:
            return db.delete("discovery_item", "volume_id = ?", new String[] {uri.getLastPathSegment()});
        case ITEM_BY_URL:
            return db.delete("discovery_item", "url = ?", new String[] {selection});
        default:
            throw new IllegalArgumentException("Cannot delete at " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No updates at " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri, int code) {
        if (code < 0 || code >= TABLES.length) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[code];
    }
}
