/*
 * Translates between the settings provider's rows and the launcher's tapestry and pinned-item
 * objects. Reads go through queryItems and queryTapestries, which map each cursor row to an object
 * and then close the cursor. Writes wrap an item's own ContentValues in an insert, update or
 * delete on a table URI. Ids for new rows and each tapestry's parent come from the provider's call
 * methods rather than from queries. It also builds shortcut items from install-shortcut intents,
 * storing them directly when no launcher instance is running, and matches widget providers to
 * activities that accept a MIME type.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes the launcher's tapestries and pinned items through the settings provider.
 */
public class LauncherModel {
    private static final String TAG = "LauncherModel";
    /**
     * Base of every table URI built by tableUri, and the target of the provider call methods.
     */
    private static final Uri SETTINGS = Uri.parse("content://com.android.youilauncher.settings");
    /**
     * Action whose activities declare, by MIME type, which clip data they accept; see
     * resolveWidgetsForMimeType.
     */
    static final String ACTION_SUPPORTS_CLIPDATA_MIMETYPE =
            "com.android.youilauncher.action.SUPPORTS_CLIPDATA_MIMETYPE";

    /**
     * Every column read below must be present or getColumnIndexOrThrow throws
     * IllegalArgumentException; the query helpers request all columns by passing a null
     * projection.
     */
    private static CYIPinnedItemInfo itemFromCursor(Cursor c) {
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(c.getLong(c.getColumnIndexOrThrow("_id")),
                c.getInt(c.getColumnIndexOrThrow("belongs")));
        item.setGenericItem(c.getString(c.getColumnIndexOrThrow("uri")), c.getInt(c.getColumnIndexOrThrow("type")),
                c.getString(c.getColumnIndexOrThrow("guid")), c.getFloat(c.getColumnIndexOrThrow("offsetX")),
                c.getFloat(c.getColumnIndexOrThrow("offsetY")), c.getFloat(c.getColumnIndexOrThrow("width")),
                c.getFloat(c.getColumnIndexOrThrow("height")), c.getInt(c.getColumnIndexOrThrow("quadrant")),
                c.getString(c.getColumnIndexOrThrow("label1")), c.getString(c.getColumnIndexOrThrow("label2")),
                c.getString(c.getColumnIndexOrThrow("label3")), c.getString(c.getColumnIndexOrThrow("intent")),
                c.getInt(c.getColumnIndexOrThrow("mruCounter")));
        item.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
        item.subtapestry = c.getInt(c.getColumnIndexOrThrow("subtapestry"));
        return item;
    }

    /**
     * A null selection returns every row, and each ? in the selection is bound to the next arg in
     * order. The cursor is read to the end and closed before returning.
     */
    private static List<CYIPinnedItemInfo> queryItems(Context context, String selection, String... args) {
        List<CYIPinnedItemInfo> items = new ArrayList<CYIPinnedItemInfo>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Tapestry.CONTENT_URI_PINNEDITEMS, null,
                selection, args, null);
        while (c.moveToNext()) {
            items.add(itemFromCursor(c));
        }
        c.close();
        return items;
    }

    private static List<CYITapestryInfo> queryTapestries(Context context, String selection, String... args) {
        List<CYITapestryInfo> tapestries = new ArrayList<CYITapestryInfo>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Tapestry.CONTENT_URI_TAPESTRIES, null,
                selection, args, null);
        while (c.moveToNext()) {
            CYITapestryInfo info = new CYITapestryInfo(c.getLong(c.getColumnIndexOrThrow("_id")));
            info.setInfo(c.getString(c.getColumnIndexOrThrow("name")), c.getInt(c.getColumnIndexOrThrow("subject")),
                    c.getInt(c.getColumnIndexOrThrow("layoutStyle")));
            info.guid = c.getString(c.getColumnIndexOrThrow("guid"));
            tapestries.add(info);
        }
        c.close();
        // Parents are filled in after the cursor is closed, at one provider call per tapestry; a
        // tapestry that no mosaic opens gets -1.
        for (CYITapestryInfo info : tapestries) {
            info.belongs = (int) getParentTapestryID(context, info._id);
        }
        return tapestries;
    }

    /** Every stored tapestry and pinned item by id, as the workspace imports them. */
    static HashMap<Long, BaseTapestryInfo> loadTapestries(Context context) {
        HashMap<Long, BaseTapestryInfo> all = new HashMap<Long, BaseTapestryInfo>();
        // Ids are drawn from one shared sequence, so tapestry and item keys do not normally clash;
        // on a clash the item, put later, replaces the tapestry.
        for (CYITapestryInfo tapestry : queryTapestries(context, null)) {
            all.put(tapestry._id, new TapestryInfo(tapestry));
        }
        for (CYIPinnedItemInfo item : queryItems(context, null)) {
            all.put(item._id, new PinnedItemInfo(item));
        }
        return all;
    }

    public static CYITapestryInfo getHomeTapestry(Context context) {
        // Matches the row the provider seeds for home; with several matches the first returned
        // wins, and with none the result is null.
        List<CYITapestryInfo> home = queryTapestries(context, "subject=0 AND layoutStyle=0");
        return home.isEmpty() ? null : home.get(0);
    }

    public static CYITapestryInfo getTapestry(Context context, long id) {
        List<CYITapestryInfo> tapestries = queryTapestries(context, "_id=?", String.valueOf(id));
        return tapestries.isEmpty() ? null : tapestries.get(0);
    }

    public static List<CYIPinnedItemInfo> getPinnedItemsInTapestry(Context context, long tapestryId) {
        // Only items whose belongs is this id are returned; items in tapestries opened from it are
        // not included.
        return queryItems(context, "belongs=?", String.valueOf(tapestryId));
    }

    public static CYIPinnedItemInfo getPinnedItem(Context context, long id) {
        List<CYIPinnedItemInfo> items = queryItems(context, "_id=?", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /** The tapestry holding the mosaic that opens this one, -1 when there is none. */
    public static long getParentTapestryID(Context context, long tapestryId) {
        // Runs the provider's parent method; the key read here is the same string the provider
        // writes, so the result is the parent id or -1.
        return context.getContentResolver().call(SETTINGS, LauncherProvider.METHOD_PARENT,
                String.valueOf(tapestryId), null).getLong("com.garridex.PINNING_INTENT_KEY");
    }

    /** The ids of the items whose intent opens the given package. */
    public static ArrayList<Integer> getItemIdForPackageName(Context context, String packageName) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Rows without an intent are skipped in the query, and the rest are parsed with the same
        // URI scheme used when intents are stored.
        for (CYIPinnedItemInfo item : queryItems(context, "intent IS NOT NULL")) {
            try {
                Intent intent = Intent.parseUri(item.intentURI, Intent.URI_INTENT_SCHEME);
                ComponentName component = intent.getComponent();
                // An item matches on the intent's explicit package or on its component's package,
                // so component com.example/.Main matches com.example.
                if (packageName.equals(intent.getPackage())
                        || (component != null && packageName.equals(component.getPackageName()))) {
                    ids.add((int) item._id);
                }
            } catch (URISyntaxException e) {
                // An unparsable intent is logged and skipped, and the scan carries on.
                Log.w(TAG, "Bad intent in item " + item._id, e);
            }
        }
        return ids;
    }

    public static String getPinnedItemImageURI(Context context, String guid) {
        List<CYIPinnedItemInfo> items = queryItems(context, "guid=?", guid);
        // Returns the image location of the first item with this guid, or null when no item has
        // it.
        return items.isEmpty() ? null : items.get(0).uri;
    }

    public static boolean shortcutExists(Context context, String title, Intent intent) {
        // Needs the exact title and the intent serialized the same way addShortcut stores it; a
        // different extra or flag gives a different string and no match.
        return !queryItems(context, "label1=? AND intent=?", title,
                intent.toUri(Intent.URI_INTENT_SCHEME)).isEmpty();
    }

    /** The next id of the one sequence that tapestries and pinned items share. */
    public static long createTapestryDatabaseID(Context context) {
        // On a new database the first call returns 2, because the home tapestry holds 1.
        return context.getContentResolver().call(SETTINGS, LauncherProvider.METHOD_NEW_ID, null, null)
                .getLong(LauncherProvider.METHOD_NEW_ID);
    }

    /** A stored name that is the name of a string resource, like tapestry_home_name, shows that string. */
    public static String getTapestryDisplayName(Context context, String name) {
        // getIdentifier returns 0 when no such string exists, so an ordinary name like Work comes
        // back unchanged; a null name returns null.
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    private static Uri tableUri(BaseTapestryInfo item, boolean notify) {
        // Tapestries go to /tapestries and everything else to /items; notify false gives
        // .../items?notify=false, which the provider takes as no observer notification.
        return Uri.parse(SETTINGS + (item instanceof TapestryInfo ? "/tapestries" : "/items") + "?notify=" + notify);
    }

    public static void addItemToDatabase(Context context, BaseTapestryInfo item) {
        // Defaults to no observer notification.
        addItemToDatabase(context, item, false);
    }

    public static void addItemToDatabase(Context context, BaseTapestryInfo item, boolean notify) {
        ContentValues values = new ContentValues();
        // The item writes its own columns, including any id it carries; the insert does not assign
        // one from the sequence.
        item.onAddToDatabase(values);
        context.getContentResolver().insert(tableUri(item, notify), values);
    }

    static void updateItemInDatabase(Context context, BaseTapestryInfo item) {
        ContentValues values = new ContentValues();
        item.onUpdateInDatabase(values);
        // Matches the row by the item's id and never notifies observers; an unknown id updates
        // nothing, and the returned count is dropped.
        context.getContentResolver().update(tableUri(item, false), values, "_id=?",
                new String[] { String.valueOf(item.getID()) });
    }

    static void deletePinnedItemFromDatabase(Context context, long id) {
        context.getContentResolver().delete(LauncherSettings.Tapestry.getContentUri(id, false), null, null);
    }

    /** Deletes the tapestry and the items pinned in it. */
    static void deleteTapestryFromDatabase(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = { String.valueOf(id) };
        resolver.delete(LauncherSettings.Tapestry.CONTENT_URI_TAPESTRIES, "_id=?", args);
        // Only items directly in this tapestry are removed; tapestries opened by its mosaics, and
        // their items, stay stored.
        resolver.delete(LauncherSettings.Tapestry.CONTENT_URI_PINNEDITEMS, "belongs=?", args);
    }

    /**
     * Pins the shortcut of an install-shortcut intent on the home tapestry, drawn there when the launcher runs.
     */
    void addShortcut(Context context, Intent data) {
        ShortcutInfo info = infoFromShortcutIntent(context, data, null);
        BaseTapestryInfo.DropPos dropPos = new BaseTapestryInfo.DropPos();
        // Shortcuts always land on the home tapestry, which must already be stored.
        dropPos.setTapestryId((int) getHomeTapestry(context)._id);
        info.setDropPos(dropPos);
        Launcher launcher = Launcher.getInstance();
        // With a launcher running, the item goes to Launcher.createShortcut and the workspace's
        // addInScreen before it is stored.
        if (launcher != null) {
            launcher.createShortcut(info);
            launcher.getWorkspace().addInScreen(info, false);
        } else {
            // Without one, the item is prepared here: it gets a fresh shared id, and its icon is
            // exported as a PNG named after that id (id 42 gives appdata_icon_42.png). That file's
            // path in the files directory becomes the item's uri, and the intent is stored as a
            // URI.
            long id = createTapestryDatabaseID(context);
            String filename = "appdata_icon_" + id + ".png";
            Utilities.exportBitmapAsPNG(context, info.getIcon(), filename);
            info.setID(id);
            info.getPinnedItem().uri = context.getFilesDir().getAbsolutePath() + "/" + filename;
            info.getPinnedItem().belongs = dropPos.getTapestryId();
            info.getPinnedItem().intentURI = info.getIntent().toUri(Intent.URI_INTENT_SCHEME);
        }
        // Stored with notify true, so observers of the items table are told.
        addItemToDatabase(context, info, true);
    }

    /**
     * A type 15 item from a shortcut intent: its name, the intent it starts and its icon, taken from the icon
     * bitmap, else the icon resource, else the fallback, else the app's own icon.
     */
    ShortcutInfo infoFromShortcutIntent(Context context, Intent data, Bitmap fallbackIcon) {
        ShortcutInfo info = new ShortcutInfo();
        info.setItemType(15);
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The title doubles as label1, which shortcutExists compares against.
        info.getPinnedItem().label1 = info.getTitle();
        info.setIntent((Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable resource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // A supplied bitmap is used as is and marked custom.
        if (icon != null) {
            info.setUsingCustomIcon(true);
        } else if (resource instanceof Intent.ShortcutIconResource) {
            Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) resource;
            info.setIconResource(iconResource);
            try {
                android.content.res.Resources res = context.getPackageManager()
                        .getResourcesForApplication(iconResource.packageName);
                // The resource name is looked up with no default type or package, so it must be
                // fully qualified, as in package:drawable/name.
                icon = BitmapFactory.decodeResource(res, res.getIdentifier(iconResource.resourceName, null, null));
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves icon null, so the fallbacks below apply.
                Log.w(TAG, "No icon resource " + iconResource.resourceName, e);
            }
        }
        if (icon == null) {
            icon = fallbackIcon;
        }
        if (icon == null) {
            // Only this last resort sets the fallback flag; a caller's fallback icon does not.
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_allapps);
            info.setUsingFallbackIcon(true);
        }
        info.setIcon(icon);
        return info;
    }

    /**
     * The widget providers whose package has an activity declaring that it takes clip data of this MIME type.
     */
    List<InstallWidgetReceiver.WidgetMimeTypeHandlerData> resolveWidgetsForMimeType(Context context,
            String mimeType) {
        List<InstallWidgetReceiver.WidgetMimeTypeHandlerData> handlers =
                new ArrayList<InstallWidgetReceiver.WidgetMimeTypeHandlerData>();
        Intent supports = new Intent(ACTION_SUPPORTS_CLIPDATA_MIMETYPE).setType(mimeType);
        // Activities are resolved once, then each installed provider is matched against them by
        // package name.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(supports, 0);
        for (AppWidgetProviderInfo widget : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            for (ResolveInfo activity : activities) {
                if (activity.activityInfo.packageName.equals(widget.provider.getPackageName())) {
                    handlers.add(new InstallWidgetReceiver.WidgetMimeTypeHandlerData(activity, widget));
                    // Only the first match counts: each provider yields at most one handler, and
                    // providers whose package has no such activity are left out.
                    break;
                }
            }
        }
        return handlers;
    }
}
