// Stand-in for the tapestry widget library's pinned item record (com.youilabs.widget_library), written from its callers.
package com.youilabs.widget_library;

public class CYIPinnedItemInfo {
    public long _id;
    public int belongs;
    public int type;
    public int appWidgetId = -1;
    /** For a mosaic (type 1), the tapestry it opens. */
    public int subtapestry = -1;
    public String uri;
    public String guid;
    public float width;
    public float height;
    public float offsetX;
    public float offsetY;
    public int quadrant;
    public String label1;
    public String label2;
    public String label3;
    public int mruCounter;
    public String intentURI;
    public int widgetResizeMode;
    public int widgetMinWidth;
    public int widgetMinHeight;

    public CYIPinnedItemInfo(long id, int belongs) {
        _id = id;
        this.belongs = belongs;
    }

    /** Item types run from 1 (mosaic) to 18 (generic text). */
    public static boolean isValid(int type) {
        return type >= 1 && type <= 18;
    }

    public void setMosaic(int targetId, String uri, float w, float h, float x, float y, int style) {
        type = 1;
        subtapestry = targetId;
        this.uri = uri;
        setPosition(x, y, w, h);
    }

    public void setGenericItem(String uri, int type, String guid, float x, float y, float w, float h, int quadrant,
            String label1, String label2, String label3, String intentURI, int mruCounter) {
        this.uri = uri;
        this.type = type;
        this.guid = guid;
        setPosition(x, y, w, h);
        this.quadrant = quadrant;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.intentURI = intentURI;
        this.mruCounter = mruCounter;
    }

    private void setPosition(float x, float y, float w, float h) {
        offsetX = x;
        offsetY = y;
        width = w;
        height = h;
    }

    @Override
    public String toString() {
        return "PinnedItem(id=" + _id + ", type=" + type + ", belongs=" + belongs + ")";
    }
}
