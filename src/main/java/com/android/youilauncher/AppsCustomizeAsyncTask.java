/*
 * Runs a page-loading job off the UI thread by handing the single AsyncTaskPageData argument to
 * its own callbacks. The background callback does the work inside doInBackground, and the
 * post-execute callback later receives the same object on the UI thread. The thread priority is
 * only stored until syncThreadPriority applies it.
 */
package com.android.youilauncher;

import android.os.AsyncTask;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    int threadPriority;
    int page;
    AsyncTaskPageData.Type dataType;

    AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type ty) {
        this.page = p;
        this.threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;
        this.dataType = ty;
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Exactly one data object is expected; otherwise no callback runs and null is returned.
        if (params.length != 1) return null;
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        // Update the UI from the result
    	result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int p) {
        threadPriority = p;
    }

    /**
     * Process.setThreadPriority affects the calling thread, so this changes the worker's priority
     * only when called from inside doInBackgroundCallback.
     */
    void syncThreadPriority() {
        android.os.Process.setThreadPriority(threadPriority);
    }
}
