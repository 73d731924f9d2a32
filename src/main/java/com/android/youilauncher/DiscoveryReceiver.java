/*
 * Listens for three discovery broadcast actions and, for each of them, asks the workspace to
 * reload its discovery bar. It ignores any other action. The workspace is taken from the launcher
 * when the receiver is constructed, so the launcher must already have its workspace at that time.
 */
package com.android.youilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DiscoveryReceiver extends BroadcastReceiver {

    public static final Uri IMAGE_CACHE_PROVIDER = Uri.parse("content://com.garridex.cache.KoboImageCacheProvider");
    public static final Uri DISCOVERY_PROVIDER   = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider");

    private Launcher  mLauncher;
    private Workspace mWorkspace;

    public DiscoveryReceiver(Launcher activity) {
        mLauncher = activity;
        mWorkspace = mLauncher.getWorkspace();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if(mLauncher != null) {
            // All three actions trigger the same reload, and none of them reads any extras from
            // the intent.
            if ("com.garridex.discovery.new_items_available".equals(action)) {
                mWorkspace.reloadDiscoveryBar();
            } else if("com.garridex.discovery.items_updated".equals(action)) {
                mWorkspace.reloadDiscoveryBar();
            } else if("com.garridex.discovery.reindex_all_items".equals(action)) {
                mWorkspace.reloadDiscoveryBar();
            }
        } else {
            Log.e("DISCOVERYRECEIVER", "Launcher not yet Started");
        }
    }
}
