/*
 * Callback invoked by AppsCustomizeAsyncTask with itself and the data object it was run with.
 */
package com.android.youilauncher;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
