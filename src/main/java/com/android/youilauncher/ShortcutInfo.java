package com.android.youilauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Represents an item in the launcher.
 */
class ShortcutInfo extends LauncherInfo {

    ShortcutInfo() {}

    /**
     * Creates the application intent based on a component name and various launch flags.
     *
     * @param className the class name of the component representing the intent
     * @param launchFlags the launch flags
     */
    final void setActivity(ComponentName className, int launchFlags) {
        // setFlags replaces any earlier flags instead of adding to them.
        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(className);
        mIntent.setFlags(launchFlags);
    }

    public ShortcutInfo(ApplicationInfo info) {
        mTitle = info.getTitle();
        // Copies the application's intent so changes to this shortcut's intent leave the
        // application's untouched.
        mIntent = new Intent(info.getIntent());
        mUsingCustomIcon = false;
    }

    public Bitmap getIcon(IconCache iconCache) {
        // The icon is fetched once and cached; the flag records whether the cache returned its
        // default icon.
        if (mIconBitmap == null) {
            mIconBitmap = iconCache.getIcon(mIntent);
            mUsingFallbackIcon = iconCache.isDefaultIcon(mIconBitmap);
        }
        return mIconBitmap;
    }

    @Override
    public String toString() {
        // Requires mTitle to be set.
        return "ShortcutInfo(title=" + mTitle.toString() + ")";
    }

    @Override
    void unbind() {}
}
