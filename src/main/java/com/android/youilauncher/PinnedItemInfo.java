/*
 * Wraps a library pinned-item record together with the view that shows it, and copies the record's
 * fields into ContentValues for the items table. An insert writes every column, the id included.
 * An update writes only the owning tapestry, size, offsets, quadrant and usage counter. The type
 * and id accessors read and write the wrapped record directly, so they need a non-null record,
 * even though both database methods skip a null one.
 */
package com.android.youilauncher;

import android.content.ContentValues;
import android.view.View;

import com.youilabs.widget_library.CYIPinnedItemInfo;

/**
 * Represents an item in the tapestry view
 */
public class PinnedItemInfo extends BaseTapestryInfo {

    protected CYIPinnedItemInfo mPinnedItemInfo;
    protected View mView = null;

    public PinnedItemInfo() {
        // Starts with an id and type of -1 until setID and setItemType replace them.
        mPinnedItemInfo = new CYIPinnedItemInfo(-1L, -1);
    }

    public PinnedItemInfo(CYIPinnedItemInfo pinnedItem) {
        mPinnedItemInfo = pinnedItem;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        if (mPinnedItemInfo != null) {
            values.put(LauncherSettings.Tapestry._ID, mPinnedItemInfo._id);
            values.put("appWidgetId", mPinnedItemInfo.appWidgetId);
            values.put("type", mPinnedItemInfo.type);
            values.put("belongs", mPinnedItemInfo.belongs);
            values.put("subtapestry", mPinnedItemInfo.subtapestry);
            values.put("uri", mPinnedItemInfo.uri);
            values.put("guid", mPinnedItemInfo.guid);
            values.put("width", mPinnedItemInfo.width);
            values.put("height", mPinnedItemInfo.height);
            values.put("offsetX", mPinnedItemInfo.offsetX);
            values.put("offsetY", mPinnedItemInfo.offsetY);
            values.put("quadrant", mPinnedItemInfo.quadrant);
            values.put("label1", mPinnedItemInfo.label1);
            values.put("label2", mPinnedItemInfo.label2);
            values.put("label3", mPinnedItemInfo.label3);
            values.put("mruCounter", mPinnedItemInfo.mruCounter);
            values.put("intent", mPinnedItemInfo.intentURI);
        }
    }

    @Override
    void onUpdateInDatabase(ContentValues values) {
        if (mPinnedItemInfo != null) {
            values.put("belongs", mPinnedItemInfo.belongs);
            values.put("width", mPinnedItemInfo.width);
            values.put("height", mPinnedItemInfo.height);
            values.put("offsetX", mPinnedItemInfo.offsetX);
            values.put("offsetY", mPinnedItemInfo.offsetY);
            values.put("quadrant", mPinnedItemInfo.quadrant);
            values.put("mruCounter", mPinnedItemInfo.mruCounter);
        }
    }

    @Override
    void unbind() {
        // Drops only the view reference; the wrapped record stays attached.
        mView = null;
    }

    public void setItemType(int itemType) { mPinnedItemInfo.type = itemType; }
    @Override
    public int getItemType() { return mPinnedItemInfo.type; }

    public void setPinnedItem(CYIPinnedItemInfo info) { mPinnedItemInfo = info; }
    public CYIPinnedItemInfo getPinnedItem() { return mPinnedItemInfo; }
    public View getView() { return mView; }
    public void setView(View view) { mView = view; }

    @Override
    public long getID()  { return mPinnedItemInfo._id; }
    public void setID(long id) { mPinnedItemInfo._id = id; }

}
