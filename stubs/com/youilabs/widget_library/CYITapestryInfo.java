// Stand-in for the tapestry widget library's tapestry record (com.youilabs.widget_library), written from its callers.
package com.youilabs.widget_library;

import java.util.ArrayList;

public class CYITapestryInfo {
    public static final int TAPESTRY_SUBJECT_CUSTOM = 1;

    public long _id;
    public String guid;
    public String name;
    public int layoutStyle;
    public int subject;
    public int type;
    /** The parent tapestry, -1 when none is known. */
    public int belongs = -1;
    public int level;

    private boolean subtapestry;
    private ArrayList<CYITapestryInfo> subtapestries = new ArrayList<CYITapestryInfo>();

    public CYITapestryInfo(long id) {
        _id = id;
    }

    public CYITapestryInfo(int id, String name, int belongs) {
        _id = id;
        this.name = name;
        this.belongs = belongs;
    }

    public void setInfo(String name, int subject, int layoutStyle) {
        this.name = name;
        this.subject = subject;
        this.layoutStyle = layoutStyle;
    }

    public void setInfo(int belongs, String name, int layoutStyle, int subject) {
        this.belongs = belongs;
        setInfo(name, subject, layoutStyle);
    }

    public long getTapestryID() {
        return _id;
    }

    public int getBelongs() {
        return belongs;
    }

    public String getGuid() {
        return guid;
    }

    public String getTapestryName() {
        return name;
    }

    public void setSubtapestry(boolean subtapestry) {
        this.subtapestry = subtapestry;
    }

    public ArrayList<CYITapestryInfo> getSubtapestries() {
        return subtapestries;
    }

    public void setSubtapestries(ArrayList<CYITapestryInfo> subtapestries) {
        this.subtapestries = subtapestries;
    }
}
