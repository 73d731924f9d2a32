// Stand-in for the maker's usage-tracking library: records page views and events to the log only.
package com.garridex.ostracking;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackPageView(Context cx, String page) {
        Log.i(TAG, "page " + page);
    }

    public static void trackEvent(Context cx, String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
    }
}
