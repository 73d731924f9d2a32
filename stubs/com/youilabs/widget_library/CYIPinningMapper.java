// Stand-in for the tapestry widget library's pinning mapper (com.youilabs.widget_library), written from its callers.
package com.youilabs.widget_library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;

public class CYIPinningMapper {
    private static final Uri ITEMS = Uri.parse("content://com.android.youilauncher.settings/items");

    /** The stored intent of the pinned item with this GUID, or null. */
    public static Intent getIntentURIForGUID(Context context, String guid) {
        Cursor c = context.getContentResolver().query(ITEMS, new String[] { "intent" }, "guid=?",
                new String[] { guid }, null);
        try {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return Intent.parseUri(c.getString(0), Intent.URI_INTENT_SCHEME);
            }
        } catch (URISyntaxException e) {
            Log.e("CYIPinningMapper", "Bad intent for " + guid, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** Whether an installed activity handles the intent. */
    public static boolean sourceExits(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
