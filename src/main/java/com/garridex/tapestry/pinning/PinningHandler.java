/*
 * Turns a pin request carried in an Intent's extras into a pinned tapestry item: it obtains the
 * item's image, writes it as a PNG into app-private storage, records the item through the running
 * Launcher or straight into the launcher database, and then asks the tapestry view to draw it.
 * parseIntentAndPin drives the whole path. getThumbnailFromIntent chooses how the bitmap is
 * obtained from the item type and the URI flag. The Launcher singleton is checked before each
 * step, and drawing calls are queued with postReady while the tapestry view is not yet ready.
 */
package com.garridex.tapestry.pinning;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.android.youilauncher.Launcher;
import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.PinnedItemInfo;
import com.android.youilauncher.Workspace;
import com.garridex.cache.api.KoboImageCache;
import com.garridex.cache.types.CacheUtils;
import com.garridex.pinning.PinningParser;
import com.garridex.util.Utils;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PinningHandler {

    /**
     * Returns without pinning anything when the type extra is missing or invalid or label1 is
     * null. For types other than 11 and 18 it also returns when no bitmap was obtained or the PNG
     * could not be written.
     */
    public void parseIntentAndPin(Context cx, Intent intent) {

        final int itemType = intent.getIntExtra("com.android.youilauncher.PIN_ITEM_TYPE", -1);
        Log.i("PINNING", "Pinning an item of type:" + itemType);

        if (itemType == -1) {
            Log.e("PINNING", "Intent is missing Item Type.");
            return;
        }

        if (!CYIPinnedItemInfo.isValid(itemType)) {
            Log.e("PINNING", "Item Type id (" + itemType + ") is not valid.");
            return;
        }

        String label1 = intent.getStringExtra("com.android.youilauncher.PIN_ITEM_LABEL1");
        String label2 = intent.getStringExtra("com.android.youilauncher.PIN_ITEM_LABEL2");
        String label3 = intent.getStringExtra("com.android.youilauncher.PIN_ITEM_LABEL3");

        // When the isSeven flag is set, the third label is blanked whatever the Intent carried for
        // it.
        if (intent.getBooleanExtra("isSeven", false)) {
            label3 = "";
        }

        final boolean isImageAUri = intent.getBooleanExtra("com.android.youilauncher.PIN_ITEM_IMAGE_IS_URI", false);
        final String guid = intent.getStringExtra("com.android.youilauncher.PIN_ITEM_GUID");
        final String customItentURI = intent.getStringExtra("com.android.youilauncher.PIN_ITEM_INTENT");

        final int tapestryID = intent.getIntExtra("com.android.youilauncher.PIN_ITEM_TAPESTRY_ID", -1);

        // The image is fetched before label1 is checked, so a type 2 cover download can run for a
        // request that is then dropped.
        Bitmap bitmap = getThumbnailFromIntent(cx, intent, itemType, isImageAUri);

        // Validation

        if (label1 == null) {
            return;
        }

        // Save the file if necessary
        String filename = "";
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        // Types 11 and 18 carry no image: a null bitmap is accepted for them, and filename, width
        // and height keep their initial values all the way to the database and the renderer.
        if (itemType != 11 && itemType != 18) {

            if (bitmap == null)
                return;
            // The stored name is built from Utils.getHashedKey of the guid rather than from the
            // guid text itself.
            filename = "appdata_" + Utils.getHashedKey(guid) + ".png";
            FileOutputStream fos;
            try {
                fos = cx.openFileOutput(filename, Context.MODE_PRIVATE);
                // PNG is lossless, so Android ignores the quality argument of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e("PINNING", e.getMessage());
                return;
            } catch (IOException e) {
                Log.e("PINNING", e.getMessage());
                return;
            }
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // openFileOutput takes a bare name, but the database record and the renderer are given
            // the absolute path under getFilesDir().
            filename = cx.getFilesDir() + "/" + filename;
        }

        // The same databaseID goes into the stored record and into the native createPinnedItem
        // call, which ties the drawn item to its database row.
        final long databaseID = LauncherModel.createTapestryDatabaseID(cx);
        CYIPinnedItemInfo info = new CYIPinnedItemInfo(databaseID, tapestryID);
        // Position and size values are passed as zero here. The renderer likewise gets 0.0f
        // coordinates but receives the real bitmap width and height.
        info.setGenericItem(filename, itemType, guid, 0.0f, 0.0f, 0.0f, 0.0f, 0, label1, label2, label3, customItentURI,
                0);
        
        // When the Launcher is not running, the item is only written to the database, and
        // renderPinnedItemOnNative below then just logs "Launcher not yet started".
        if (Launcher.getInstance() != null) {
            // When the Launcher is running, add the pinned item through it.
            Launcher.getInstance().addPinnedItem(info);
        } else {
            // The Launcher is not created so we need to save the pinned item to the database.
            LauncherModel.addItemToDatabase(cx, new PinnedItemInfo(info), true);
        }
        
        // Render the item
        renderPinnedItemOnNative(filename, itemType, label1, label2, label3, guid, customItentURI, tapestryID,
                bitmapWidth, bitmapHeight, databaseID);

    }

    /**
     * Draws the item only when the Launcher, its workspace and its tapestry view all exist;
     * otherwise it logs which one is missing and the item exists only in storage. Both branches
     * make the same createPinnedItem call, so any argument change has to be made in both places.
     */
    private void renderPinnedItemOnNative(final String filename, final int itemType, final String label1,
            final String label2, final String label3, final String guid, final String customItentURI,
            final int tapestryID, final int bitmapWidth, final int bitmapHeight, final long databaseID) {
        if (Launcher.getInstance() != null) {
            final Workspace ws = Launcher.getInstance().getWorkspace();
            if (ws != null) {
                final CYITapestryView tv = ws.getTapestryView();
                if (tv != null) {
                    boolean bIsReady = tv.isReady();
                    if (!bIsReady) {
                        // delay the call because the openGL area is not ready
                        // yet.
                        Runnable r = new Runnable() {

                            public void run() {
                                tv.createPinnedItem(databaseID, tapestryID, itemType, guid, filename, 0.0f, 0.0f,
                                        bitmapWidth, bitmapHeight, 0, label1, label2, label3, false, true);
                            }
                        };
                        // postReady keeps the Runnable until the view reports ready. The final
                        // locals captured by the Runnable keep their values until then.
                        tv.postReady(r);
                    } else {
                        tv.createPinnedItem(databaseID, tapestryID, itemType, guid, filename, 0.0f, 0.0f,
                                bitmapWidth, bitmapHeight, 0, label1, label2, label3, false, true);
                    }
                } else {
                    Log.e("PINNING", "TapestryView is not valid");
                }
            } else {
                Log.e("PINNING", "Workspace is not valid");
            }
        } else {
            Log.e("PINNING", "Launcher not yet started");
        }
    }

    /**
     * Uses the same Launcher, workspace and view guard chain to create a sub-tapestry from an
     * already built CYITapestryInfo. Unlike the pinned-item path, a missing tapestry view is not
     * logged.
     */
    public void renderTapestryItemOnNative(final CYITapestryInfo info) {
        if (Launcher.getInstance() != null) {
            Workspace ws = Launcher.getInstance().getWorkspace();
            if (ws != null) {
                final CYITapestryView tv = ws.getTapestryView();
                if (tv != null) {
                    boolean bIsReady = tv.isReady();
                    if (!bIsReady) {
                        // delay the call because the openGL area is not ready
                        // yet.
                        tv.postReady(new Runnable() {

                            public void run() {
                                tv.createNewSubTapestry(info, false);
                            }
                        });
                    } else {
                        tv.createNewSubTapestry(info, false);
                    }

                }
            } else {
                Log.e("PINNING", "Workspace is not valid");
            }
        } else {
            Log.e("PINNING", "Launcher not yet started");
        }
    }

    /**
     * Determines the Type of the item and returns the correct bitmap.
     */
    private Bitmap getThumbnailFromIntent(Context cx, Intent intent, int itemType, boolean isImageAUri) {
        Bitmap bitmap = null;

        // There is a special case when your image is a Uri
        if (isImageAUri) {
            try {
                bitmap = getThumbnailFromURI(cx,
                        (Uri) intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE"));
            } catch (FileNotFoundException e) {
                Log.e("PINNING", "Image not found", e);
            } catch (IOException e) {
                Log.e("PINNING", "Image could not be read", e);
            }
        }

        // Some item types pass the image as a file URI, the others pass the
        // bitmap itself.
        else {
            // Types 6, 9, 5 and 4 carry a file Uri, which is decoded at full size. Type 2 prefers
            // a downloaded cover. Every other type carries the Bitmap itself as a parcelable
            // extra.
            switch (itemType) {
            case 6:
            case 9:
            case 5:
            case 4:
                bitmap = getBitmapFromURI((Uri) intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE"));
                break;
            case 2:
                ConnectivityManager connectivityManager = (ConnectivityManager) cx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isOnline = CacheUtils.isNetworkAvailable(connectivityManager);
                // With no network, the bitmap bundled in the Intent is used; this break leaves the
                // whole switch.
                if (!isOnline) {
                    bitmap = intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE");
                    break;
                }
                String bookCoverUrl = intent.getStringExtra(PinningParser.EXTRA_VOLUME_COVER_URL);
                if (bookCoverUrl != null) {
                    // Any exception from the image cache download falls back to the bitmap bundled
                    // in the Intent.
                    try {
                        KoboImageCache instance = KoboImageCache.getInstance(cx, 0);
                        bitmap = instance.downloadRawImage(cx, Uri.parse(bookCoverUrl));
                    } catch (Exception e) {
                        Log.e("PINNING", "Error with getting high quality book", e);
                        bitmap = intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE");
                    }
                } else {
                    bitmap = intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE");
                }

                break;
            default:
                bitmap = intent.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE");
                break;
            }
        }

        return bitmap;
    }

    /**
     * NOTE: This will load the entire bitmap into memory. Free it whenever you
     * don't need it.
     * 
     * @return Bitmap decoded from the URI
     */
    private Bitmap getBitmapFromURI(Uri uri) {
        // Reads the Uri's path as a local file. A null Uri throws NullPointerException, and an
        // undecodable file gives null, which makes parseIntentAndPin return without pinning.
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Only loads a smaller, scaled-down (lower res) bitmap.
     */
    private Bitmap getThumbnailFromURI(Context cx, Uri uri) throws FileNotFoundException, IOException {
        Bitmap bitmap = null;

        // The decode takes two passes: the first reads only the dimensions. The stream is consumed
        // by that pass, so it is closed and the Uri reopened for the real decode.
        InputStream input = cx.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true; // optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // With inJustDecodeBounds, BitmapFactory leaves outWidth or outHeight at -1 when the data
        // cannot be decoded, so null is returned in that case.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        // originalSize / 300 is integer division. For a 1000 px longest side it gives 3, which
        // becomes a sample size of 2 and a bitmap about 500 px wide. A 599 px side gives 1, so the
        // image is not reduced.
        double ratio = (originalSize > 300) ? (originalSize / 300) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; // optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = cx.getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return bitmap;
    }

    /**
     * Computes the nearest power of 2. It Rounds DOWN!!!
     * 
     * @param ratio non negative value
     * @return rounded off value
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // highestOneBit rounds down to a power of two, so 3 gives 2 and 7 gives 4. A ratio below 1
        // floors to 0, which is mapped to 1, the smallest valid inSampleSize.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

}
