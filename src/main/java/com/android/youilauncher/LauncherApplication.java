/*
 * Sets up app-wide state at start: a single LauncherModel and whether the screen is large, both
 * read through getters.
 */
package com.android.youilauncher;

import android.app.Application;
import android.content.res.Configuration;

public class LauncherApplication extends Application {
    private static boolean sIsScreenLarge;
    private LauncherModel mModel;

    @Override
    public void onCreate() {
        super.onCreate();
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens both count as large, and the flag reads false until
        // onCreate has run.
        sIsScreenLarge = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        mModel = new LauncherModel();
    }

    LauncherModel getModel() {
        return mModel;
    }

    static boolean isScreenLarge() {
        return sIsScreenLarge;
    }
}
