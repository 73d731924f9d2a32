/*
 * Provides a two-way lookup between XML tag names and numeric item types. Both maps are filled
 * once, in the static initializer, when the class loads.
 */
package com.android.youilauncher;

import java.util.HashMap;

class XmlConstants {
    static final HashMap<String, Integer> TAG_TYPES = new HashMap<String, Integer>();
    static final HashMap<Integer, String> TYPE_TAGS = new HashMap<Integer, String>();

    static {
        // Map the tags to item type
        insertTagTypeMap("book", 2);
        insertTagTypeMap("magazine", 3);
        insertTagTypeMap("album", 4);
        insertTagTypeMap("song", 5);
        insertTagTypeMap("websitegrab", 6);
        insertTagTypeMap("websitebookmark", 7);
        insertTagTypeMap("movieposter", 8);
        insertTagTypeMap("moviegrab", 9);
        insertTagTypeMap("image", 10);
        insertTagTypeMap("text", 11);
        insertTagTypeMap("app", 12);
        insertTagTypeMap("contact", 13);
        insertTagTypeMap("shortcut", 15);
        insertTagTypeMap("livefolder", 16);
        insertTagTypeMap("thirdparty", 17);
        insertTagTypeMap("generictext", 18);
    }

    /**
     * Writes both maps in one step so that each stays the inverse of the other. A repeated tag or
     * type would replace the earlier entry in only one of the maps.
     */
    private static void insertTagTypeMap(String tag, Integer type) {
        TAG_TYPES.put(tag, type);
        TYPE_TAGS.put(type, tag);
    }
}
