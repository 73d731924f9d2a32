/*
 * Wraps an image reference together with its intrinsic size. The one-argument constructor decodes
 * a local file at once; the three-argument one only records the url and an expected size, and load
 * fetches the bitmap from KoboImageCache on a background thread. Until load finishes, the width
 * and height are the constructor values, and the height is passed to the cache as a size hint.
 * Callers read getDrawable or getBitmap once the uiHandler given to load has run.
 */
package com.garridex.spotlight.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.garridex.cache.api.KoboImageCache;

public class ImageLink {
    private final String url;
    private Drawable img;
    private int intrinsicWidth;
    private int intrinsicHeight;
    
    public ImageLink(String url, int w, int h) {
        this.url = url;
        intrinsicWidth = w;
        intrinsicHeight = h;
    }

    /**
     * Decodes the file on the calling thread. A failed decode leaves img null with a 0x0 size, and
     * a later load then retries the same path through the cache with a height hint of 0.
     */
    public ImageLink(String localPath) {
        url = localPath;
        img = Drawable.createFromPath(localPath);
        if (img == null) {
            intrinsicWidth  = intrinsicHeight = 0;
        } else {
            intrinsicWidth  = img.getIntrinsicWidth();
            intrinsicHeight = img.getIntrinsicHeight();
        }
    }

    /**
     * With a drawable already present the handler runs at once on the calling thread; otherwise
     * the cache lookup runs on the thread pool and the handler runs on the UI thread in
     * onPostExecute. The handler runs even when the lookup finds nothing, so getDrawable can still
     * return null afterwards.
     */
    public void load(final Context ctx, final Runnable uiHandler) {
        if (img != null) {
            if (uiHandler != null) {
                uiHandler.run();
            }
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    img = findImage(ctx, url, intrinsicHeight);
                    if (img != null) {
                        intrinsicWidth  = img.getIntrinsicWidth();
                        intrinsicHeight = img.getIntrinsicHeight();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (uiHandler != null) {
                        uiHandler.run();
                    }
                };
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
    
    public Drawable getDrawable() {
        return img;
    }
    
    /**
     * Returns null before a successful load; otherwise it returns the bitmap behind the drawable.
     */
    public Bitmap getBitmap() {
        if (img == null) {
            return null;
        }
        return ((BitmapDrawable) img).getBitmap();
    }
    
    /**
     * A null bitmap, or one with zero width or height, counts as no image, so img stays null and
     * the size stays unchanged.
     */
    private Drawable findImage(Context ctx, String url, int height) {
        KoboImageCache imgCache = KoboImageCache.getInstance(ctx, 0);
        Bitmap b = imgCache.getImageFromProvider(ctx, url, height);
        return b == null || b.getWidth() == 0 || b.getHeight() == 0 ? 
                null : new BitmapDrawable(ctx.getResources(), b);
    }

}
