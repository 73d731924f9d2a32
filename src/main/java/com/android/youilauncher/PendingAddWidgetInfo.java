/*
 * Records an app widget provider's component, minimum size and optional configuration payload
 * before the widget is placed. The span starts at one cell each way, and callers change it later
 * through the setters.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcelable;

class PendingAddWidgetInfo extends PendingAddItemInfo {

    protected boolean mHasDefaultPreview;
    protected int mSpanX, mSpanY;
    protected int mMinWidth, mMinHeight;
    protected String mMimeType;
    protected Parcelable mConfigurationData;

    public PendingAddWidgetInfo(AppWidgetProviderInfo info, String mimeType,
            Parcelable configurationData) {
        mSpanX = 1;
        mSpanY = 1;
        // 14 is the app widget item type.
        setItemType(14);
        mComponentName = info.provider;
        mMinWidth = info.minWidth;
        mMinHeight = info.minHeight;
        // A preview image id of zero or less flags the default preview, so any positive resource
        // id counts as a custom preview.
        mHasDefaultPreview = (info.previewImage <= 0);
        // The MIME type and configuration data are stored only as a pair; if either one is null,
        // both fields stay null.
        if (mimeType != null && configurationData != null) {
            mMimeType = mimeType;
            mConfigurationData = configurationData;
        }
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void setSpanX(int spanX) {
        mSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

    public boolean hasDefaultPreview() {
        return mHasDefaultPreview;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public Parcelable getConfigurationData() {
        return mConfigurationData;
    }

}
