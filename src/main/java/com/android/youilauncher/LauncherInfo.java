package com.android.youilauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.youilabs.widget_library.CYIPinnedItemInfo;

/**
 * Represents a launchable application. An application is made of a name (or title), an intent
 * and an icon.
 */
abstract class LauncherInfo extends PinnedItemInfo {

    /**
     * The application name.
     */
    protected CharSequence mTitle;

    /**
     * The intent used to start the application.
     */
    protected Intent mIntent;

    /**
     * The application icon.
     */
    protected Bitmap mIconBitmap;
    
    /**
     * Indicates that the icon for this shortcut is the generic fallback
     */
    protected boolean mUsingFallbackIcon;

    /**
     * Indicates whether the icon comes from an application's resource (if false)
     * or from a custom Bitmap (if true.)
     */
    protected boolean mUsingCustomIcon;

    /**
     * Reference to the shortcut icon as an application's resource.
     */
    protected Intent.ShortcutIconResource mIconResource;

    /** The component of the application. */
    protected ComponentName mComponentName;

    public LauncherInfo() {
    	this.mPinnedItemInfo = new CYIPinnedItemInfo(0, 0);
    }
    
    public String getTitle() {
    	return (mTitle == null) ? null : mTitle.toString();
    }

    public void setTitle(CharSequence t) {
    	mTitle = t;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent i) {
        mIntent = i;
    }

    public void setIcon(Bitmap b) {
        mIconBitmap = b;
    }
    
    public Bitmap getIcon() {
        return mIconBitmap;
    }
    
    public boolean isFallbackIcon() {
        return mUsingFallbackIcon;
    }
    
    public void setUsingFallbackIcon(boolean isSet) {
        mUsingFallbackIcon = isSet;
    }

    public boolean isCustomIcon() {
        return mUsingCustomIcon;
    }

    public void setUsingCustomIcon(boolean isSet) {
        mUsingCustomIcon = isSet;
    }
    
    public void setIconResource(Intent.ShortcutIconResource iconResource) {
        mIconResource = iconResource;
    }

    public void setComponentName(ComponentName cn) {
        mComponentName = cn;
    }
    
    public ComponentName getComponentName() {
        return mComponentName;
    }
}
