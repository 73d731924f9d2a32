package com.android.youilauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

final class Utilities {
    private static final String TAG = "Launcher.Utilities";

    /**
     * Writes the bitmap as a PNG file of that name in the app's files directory.
     */
    static void exportBitmapAsPNG(Context context, Bitmap bitmap, String filename) {
        try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + filename, e);
        }
    }
}
