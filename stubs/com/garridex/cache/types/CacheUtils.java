// Stand-in for the maker's image cache library helpers (com.garridex.cache.types).
package com.garridex.cache.types;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CacheUtils {
    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
