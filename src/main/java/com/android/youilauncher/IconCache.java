/*
 * Turns activity icons into square ARGB bitmaps of the platform's app icon size. One default-icon
 * bitmap is kept for intents that resolve to no activity.
 */
package com.android.youilauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws activity icons into bitmaps of the launcher icon size.
 */
class IconCache {
    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final Bitmap mDefaultIcon;

    IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // Drawn once. getIcon hands out this same instance, which is what lets isDefaultIcon
        // compare by identity.
        mDefaultIcon = createIconBitmap(mPackageManager.getDefaultActivityIcon());
    }

    /**
     * The icon of the activity the intent resolves to, else the default icon.
     */
    Bitmap getIcon(Intent intent) {
        ResolveInfo info = mPackageManager.resolveActivity(intent, 0);
        if (info == null) {
            return mDefaultIcon;
        }
        // Draws a new bitmap on each call, and nothing is stored between calls.
        return createIconBitmap(info.loadIcon(mPackageManager));
    }

    boolean isDefaultIcon(Bitmap icon) {
        return icon == mDefaultIcon;
    }

    void getTitleAndIcon(ApplicationInfo application, ResolveInfo info) {
        application.setTitle(info.loadLabel(mPackageManager));
        application.setIcon(createIconBitmap(info.loadIcon(mPackageManager)));
    }

    private Bitmap createIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        // Any drawable is stretched to the square: with a 48 px icon size, a 96 by 48 drawable
        // fills the whole 48 by 48 bitmap.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
