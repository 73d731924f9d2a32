// Stand-in for the reading app's book status provider: a small in-memory SQLite store.
package com.kobobooks.android.providers.external;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BookContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.kobobooks.android.providers.external.BookContentProvider";

    private static final int BOOKSTATUS = 0, BOOKSTATUS_BY_VOLUME_ID = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "bookstatus", BOOKSTATUS);
        MATCHER.addURI(AUTHORITY, "bookstatus/*", BOOKSTATUS_BY_VOLUME_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Flags are the strings "true" / "false".
                db.execSQL("CREATE TABLE bookstatus (volume_id TEXT, is_preview TEXT, is_purchased TEXT, "
                        + "in_library TEXT, is_not_monetized TEXT, is_downloading TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != BOOKSTATUS_BY_VOLUME_ID) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return helper.getReadableDatabase().query("bookstatus", projection, "volume_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != BOOKSTATUS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow("bookstatus", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No deletes at " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No updates at " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
