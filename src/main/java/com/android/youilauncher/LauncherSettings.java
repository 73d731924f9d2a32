/*
 * Holds the content provider URIs for reading and writing pinned items and tapestries. The fixed
 * URIs set notify to false, and only the per-item builder lets the caller choose.
 */
package com.android.youilauncher;

import android.net.Uri;
import android.provider.BaseColumns;

class LauncherSettings {

    static final class Tapestry implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        static final Uri CONTENT_URI_PINNEDITEMS = Uri.parse("content://com.android.youilauncher.settings/items?notify=false");
        static final Uri CONTENT_URI_TAPESTRIES = Uri.parse("content://com.android.youilauncher.settings/tapestries?notify=false");
        /**
         * Appends the item id to the items path; for example, id 42 with notify true gives
         * .../items/42?notify=true.
         */
        static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.android.youilauncher.settings/items/" + id + "?notify=" + notify);
        }
    }

}
