// Stand-in for the maker's pinning library: a shared music store link.
package com.garridex.pinning.types;

import android.net.Uri;

public class MusicResult {
    public boolean isSevenDigital;
    public boolean isAlbum;
    public String title;
    public String artist;
    /** Intent URI string that opens the link (7digital links only). */
    public String SevendigiLaunchIntent;
    public String shortURI;
    /** file:// Uri of the thumbnail PNG. */
    public Uri iconURI;
}
