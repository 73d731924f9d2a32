// Stand-in for the maker's pinning library: a shared image or video.
package com.garridex.pinning.types;

import android.net.Uri;

public class GalleryResult {
    public boolean isImage;
    public Uri contentURI;
}
