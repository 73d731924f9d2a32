package com.android.youilauncher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garridex.providers.DiscoveryItemContentProvider;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;
import com.kobobooks.android.providers.external.BookContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up of the tests: the other apps' providers, AsyncTasks run where they are started, the launcher.
 */
public final class LauncherTestSupport {
    public static final Uri ITEMS = Uri.parse("content://com.android.youilauncher.settings/items");
    public static final Uri TAPESTRY_EVENTS =
            Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/tapestry");

    private LauncherTestSupport() {
    }

    /** Call from @Before: registers the other apps' providers and runs AsyncTasks in place. */
    public static void setUpHost() {
        Robolectric.setupContentProvider(DiscoveryItemContentProvider.class, DiscoveryItemContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(BookContentProvider.class, BookContentProvider.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static Launcher startLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        return launcher;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The rows at a content uri that match the selection. */
    public static int count(Context context, Uri uri, String selection, String... args) {
        Cursor c = context.getContentResolver().query(uri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Stores a nested tapestry with the mosaic that opens it from the parent; returns the tapestry's id. */
    public static long addNestedTapestry(Context context, long parent, String name) {
        CYITapestryInfo tapestry = new CYITapestryInfo(LauncherModel.createTapestryDatabaseID(context));
        tapestry.setInfo(name, CYITapestryInfo.TAPESTRY_SUBJECT_CUSTOM, 3);
        LauncherModel.addItemToDatabase(context, new TapestryInfo(tapestry));
        CYIPinnedItemInfo mosaic = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(context), (int) parent);
        mosaic.setMosaic((int) tapestry._id, null, 0.5f, 0.5f, 0.25f, 0.25f, 0);
        LauncherModel.addItemToDatabase(context, new PinnedItemInfo(mosaic));
        return tapestry._id;
    }
}
