// Stand-in for the maker's image cache library: local files only, no network.
package com.garridex.cache.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.garridex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KoboImageCache {
    private static final KoboImageCache INSTANCE = new KoboImageCache();

    public static KoboImageCache getInstance(Context cx, int size) {
        return INSTANCE;
    }

    /** Decodes a local path or file:// URL, scaled to the height when it is above 0; null for anything else. */
    public Bitmap getImageFromProvider(Context cx, String url, int height) {
        if (url == null) {
            return null;
        }
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url.startsWith("/") ? url : null;
        Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
        if (b != null && height > 0 && b.getHeight() > 0 && b.getHeight() != height) {
            b = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() * height / b.getHeight()), height, true);
        }
        return b;
    }

    /** Saves the bitmap as a PNG in the app's cache dir; returns its file:// Uri, or null if it can't be written. */
    public Uri addBitmapToCache(Context cx, Bitmap bitmap) {
        File file = new File(cx.getCacheDir(), "img_" + Utils.newGUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("KoboImageCache", "Could not save " + file, e);
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Only file:// Uris can be read here; anything else (or an unreadable file) throws. */
    public Bitmap downloadRawImage(Context cx, Uri uri) throws IOException {
        Bitmap b = "file".equals(uri.getScheme()) ? BitmapFactory.decodeFile(uri.getPath()) : null;
        if (b == null) {
            throw new IOException("Cannot load " + uri);
        }
        return b;
    }
}
