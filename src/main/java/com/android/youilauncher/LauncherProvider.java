/*
 * Stores tapestries, pinned items and a one-row id counter in a single SQLite database, created
 * with the home tapestry as id 1. Query, insert, update and delete take the table from the URI's
 * first path segment and, when a second segment is present, restrict to that _id. Writes notify
 * observers unless the URI says notify=false, and a special table name returns a computed list of
 * tapestries with their parents. Two call methods look up a tapestry's parent and hand out the
 * next shared id.
 */
package com.android.youilauncher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garridex.util.Utils;

/**
 * The launcher's settings: the tapestries and the items pinned in them, at
 * content://com.android.youilauncher.settings/items[/id] and /tapestries[/id]. The notify query parameter says
 * whether observers are told of a change. Tapestries and items take their ids from one sequence.
 */
public class LauncherProvider extends ContentProvider {

    /**
     * This is not a real table: query answers this name with the tapestry tree computed below.
     */
    private static final String ALL_TAPESTRIES = "tapestries_AllTaps";
    /**
     * Bundle key for the parent id; the model reads the same string in getParentTapestryID.
     */
    private static final String PARENT_KEY = "com.garridex.PINNING_INTENT_KEY";
    static final String METHOD_PARENT = "GetParentTapestryForChild";
    static final String METHOD_NEW_ID = "CreateTapestryDatabaseID";

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, appWidgetId INTEGER, type INTEGER,"
                    + " belongs INTEGER, subtapestry INTEGER, uri TEXT, guid TEXT, width REAL, height REAL,"
                    + " offsetX REAL, offsetY REAL, quadrant INTEGER, label1 TEXT, label2 TEXT, label3 TEXT,"
                    + " mruCounter INTEGER, intent TEXT)");
            db.execSQL("CREATE TABLE tapestries (_id INTEGER PRIMARY KEY, guid TEXT, name TEXT,"
                    + " layoutStyle INTEGER, subject INTEGER)");
            // One row holds the last id handed out, and items and tapestries both draw from it.
            db.execSQL("CREATE TABLE sequence (lastId INTEGER)");
            // the home tapestry: subject 0, layout style 0
            ContentValues home = new ContentValues();
            home.put("_id", 1);
            home.put("guid", Utils.newGUID());
            home.put("name", "tapestry_home_name");
            home.put("layoutStyle", 0);
            home.put("subject", 0);
            db.insert("tapestries", null, home);
            ContentValues sequence = new ContentValues();
            // Starts at the home tapestry's id, so the first id handed out is 2.
            sequence.put("lastId", 1);
            db.insert("sequence", null, sequence);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The table is the first path segment; a second one selects the row with that id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // For example, /items/7 with selection belongs=? gives _id=? AND (belongs=?); the id comes
        // first to line up with whereArgs.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id goes first, then the caller's arguments, so /items/7 with [3] becomes [7, 3].
        args[0] = uri.getPathSegments().get(1);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        // A missing parameter counts as true; only the exact string false suppresses notification.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String table = uri.getPathSegments().get(0);
        // Projection, selection, arguments and sort order are ignored for this name. Nesting is 0
        // for home, 1 for tapestries opened from home and 2 for any deeper one. If tapestry 1 is
        // home, a mosaic in 1 opening 5 gives row (5, name, 1), and a mosaic in 5 opening 9 gives
        // (9, name, 5).
        if (ALL_TAPESTRIES.equals(table)) {
            // the home tapestry as its own parent, then every nested tapestry with the tapestry whose mosaic
            // opens it, those under home first
            return db.rawQuery("SELECT id, name, parent FROM (SELECT _id AS id, name, _id AS parent, 0 AS nesting"
                    + " FROM tapestries WHERE subject = 0 AND layoutStyle = 0"
                    + " UNION ALL SELECT t._id, t.name, i.belongs,"
                    + " 1 + (i.belongs <> (SELECT _id FROM tapestries WHERE subject = 0 AND layoutStyle = 0))"
                    + " FROM tapestries t JOIN items i ON i.type = 1 AND i.subtapestry = t._id)"
                    + " ORDER BY nesting, id", null);
        }
        // An empty sort order is passed as null, so no ORDER BY is added.
        Cursor c = db.query(table, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? null : sortOrder);
        // The cursor watches the URI it was queried with, so notifyChange on that URI reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Row values, including any _id, come from the caller; this never draws from the id
        // sequence. A failed insert returns -1, reported as a null URI with no notification.
        long rowId = mOpenHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        // Observers hear only of changes that touched at least one row.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Bundle result = new Bundle();
        if (METHOD_PARENT.equals(method)) {
            // the parent is the tapestry holding the mosaic that opens this one
            Cursor c = db.rawQuery("SELECT belongs FROM items WHERE type = 1 AND subtapestry = ?",
                    new String[] { arg });
            // Returns -1 when no mosaic item opens the tapestry, which includes the home tapestry
            // in the seeded database.
            result.putLong(PARENT_KEY, c.moveToFirst() ? c.getLong(0) : -1);
            c.close();
        } else if (METHOD_NEW_ID.equals(method)) {
            // The increment and the read stay together under the provider's lock, so two callers
            // in this process never get the same id.
            synchronized (this) {
                db.execSQL("UPDATE sequence SET lastId = lastId + 1");
                result.putLong(METHOD_NEW_ID, DatabaseUtils.longForQuery(db, "SELECT lastId FROM sequence", null));
            }
        }
        // An unknown method returns an empty bundle.
        return result;
    }
}
