// Stand-in for the maker's pinning library: a shared web page.
package com.garridex.pinning.types;

import android.net.Uri;

public class BrowserResult {
    public String pageURL;
    public String pageTitle;
    public boolean isReadability;
    /** file:// Uri of the page's thumbnail PNG. */
    public Uri screenshot_URI;
}
