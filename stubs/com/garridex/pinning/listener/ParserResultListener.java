// Stand-in for the maker's pinning library: receives what PinningParser made of a share intent.
package com.garridex.pinning.listener;

import android.content.Intent;

import com.garridex.pinning.types.BrowserResult;
import com.garridex.pinning.types.GalleryResult;
import com.garridex.pinning.types.MusicResult;
import com.garridex.pinning.types.OEmbedResult;
import com.garridex.pinning.types.TextResult;

import java.util.ArrayList;

public interface ParserResultListener {
    void onOEmbedResult(OEmbedResult oembedResult);
    void onBrowserResult(BrowserResult browseResult);
    void onGalleryResult(GalleryResult galleryResult);
    void onTextResult(TextResult textResult);
    void onGalleryResultMultiple(ArrayList<GalleryResult> galleryResultArray);
    void onMediaResult(MusicResult mr);
    void onNoUIBackgroundPin(Intent intent);
    void onBookResult(Intent intent);
    void onSpotlightResult(Intent intent);
}
