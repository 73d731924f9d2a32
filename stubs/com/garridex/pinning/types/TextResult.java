// Stand-in for the maker's pinning library: shared plain or quoted text (stored as JSON by json-io).
package com.garridex.pinning.types;

public class TextResult {
    public String text;
    public String title;
    public boolean fromKobo;
    /** Intent URI string that opens the text again. */
    public String launchIntent;
}
