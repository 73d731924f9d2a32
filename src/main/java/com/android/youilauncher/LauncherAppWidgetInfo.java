/*
 * Launcher item for an app widget. It stores the widget id in the shared pinned-item record with
 * type 14, which DBSerializer writes as a widget element. The minimum size is held locally and
 * starts at -1 until it is set.
 */
package com.android.youilauncher;

/**
 * Launcher item holding an app widget.
 */
public class LauncherAppWidgetInfo extends LauncherInfo {
	
	protected int mMinWidth = -1;
	protected int mMinHeight = -1;

    LauncherAppWidgetInfo(int appWidgetId) {
        // mPinnedItemInfo is created by LauncherInfo's constructor, which runs first, so it is
        // non-null here.
        this.mPinnedItemInfo.type = 14; // app widget
        this.mPinnedItemInfo.appWidgetId = appWidgetId;
    }

    public int getAppWidgetId() {
        return this.mPinnedItemInfo.appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.mPinnedItemInfo.appWidgetId = appWidgetId;
    }
   
    public void setMinHeight(int minHeight) {
    	mMinHeight = minHeight;
	}

	public void setMinWidth(int minWidth) {
		mMinWidth = minWidth;
	}

	@Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(this.mPinnedItemInfo.appWidgetId) + ")";
    }
}
