/*
 * Adapts a library tapestry record to the launcher item model. It exposes the record's id, guid
 * and type, and copies its fields into ContentValues for the tapestries table. The constructor
 * sets the record's type to 0.
 */
package com.android.youilauncher;

import android.content.ContentValues;

import com.garridex.util.Utils;
import com.youilabs.widget_library.CYITapestryInfo;

public class TapestryInfo extends BaseTapestryInfo {
    private CYITapestryInfo info;

    public TapestryInfo(CYITapestryInfo info) {
        this.info = info;
        setItemType(0);
    }


    @Override
    void unbind() {

    }

    @Override
    void onAddToDatabase(ContentValues values) {
        // Generates a new GUID on every insert, replacing any value the record held before, so the
        // stored guid is always the one created here.
        setGUID(Utils.newGUID());
        values.put("guid", info.guid);
        values.put(LauncherSettings.Tapestry._ID, info._id);
        values.put("name", info.name);
        values.put("layoutStyle", info.layoutStyle);
        values.put("subject", info.subject);
    }

    @Override
    void onUpdateInDatabase(ContentValues values) {
        values.put("name", info.name);
        values.put("layoutStyle", info.layoutStyle);
    }

    public CYITapestryInfo getTapestryContainer() {
        return info;
    }

    @Override
    public long getID() {
        return info._id;
    }
    public String getGuid() {
        return info.guid;
    }
    public void setGUID(String guid) {
        info.guid = guid;
    }
    @Override
    public int getItemType() {
        return info.type;
    }
    public void setItemType(int type) {
        info.type = type;
    }
}
