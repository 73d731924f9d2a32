package com.android.youilauncher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garridex.providers.DiscoveryItemContentProvider;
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
}
