package com.android.youilauncher;

import java.util.ArrayList;

/**
 * The work of one AppsCustomizeAsyncTask: the callbacks it runs and the items they load.
 */
class AsyncTaskPageData {
    enum Type {
        LoadItems
    }

    AsyncTaskCallback doInBackgroundCallback;
    AsyncTaskCallback postExecuteCallback;
    final ArrayList<LauncherInfo> items = new ArrayList<LauncherInfo>();

    AsyncTaskPageData(AsyncTaskCallback bgCallback, AsyncTaskCallback postCallback) {
        doInBackgroundCallback = bgCallback;
        postExecuteCallback = postCallback;
    }
}
