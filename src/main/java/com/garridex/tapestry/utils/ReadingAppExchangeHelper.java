/*
 * Builds explicit intents for the reading app's purchase, read and preview actions, and reads a
 * book's status flags from that app's content provider to decide which actions to offer. It also
 * turns an incoming intent's extras back into a BookData. Every outgoing intent appends
 * "/Spotlight" to the tracking URL. The single shared instance holds no state.
 */
package com.garridex.tapestry.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garridex.spotlight.data.BookData;
import com.garridex.spotlight.data.ImageLink;
import com.garridex.spotlight.data.SpotlightData;

public class ReadingAppExchangeHelper {
  public static final ReadingAppExchangeHelper INSTANCE = new ReadingAppExchangeHelper();

  private ReadingAppExchangeHelper() {}

  public Intent getQuickBuyIntent(final String volumeID, final String title,
                                  final Price price, final String trackingUrl) {
    Intent intent = new Intent("com.kobobooks.android.LaunchPurchase");
    intent.setPackage("com.kobobooks.android");
    intent.putExtra("ContentID", volumeID);
    intent.putExtra("Title", title);
    // Without a price, no price or currency extras are sent.
    if (price != null) {
      intent.putExtra("PriceBeforeTax", price.getAmount());
      intent.putExtra("CurrencyCode", price.getCurrencyCode());
    }
    intent.putExtra("TrackingURL", trackingUrl + "/Spotlight");
    return intent;
  }

  public Intent getReadBookIntent(final String volumeID, final String trackingUrl) {
    Intent intent = new Intent("com.kobobooks.android.LaunchRead");
    intent.setPackage("com.kobobooks.android");
    intent.putExtra("ContentID", volumeID);
    intent.putExtra("TrackingURL", trackingUrl + "/Spotlight");
    // NEW_TASK allows starting from a non-activity context. CLEAR_TOP reuses an existing instance
    // of the target activity, and EXCLUDE_FROM_RECENTS keeps the launched task out of the recents
    // list.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    return intent;
  }

  public Intent getPreviewBook(final String volumeID, final String trackingUrl) {
    Intent intent = new Intent("com.kobobooks.android.ACTION_PREVIEW_BOOK");
    intent.setPackage("com.kobobooks.android");
    intent.putExtra("TrackingURL", trackingUrl + "/Spotlight");
    // Preview carries the volume id in EXTRA_TEXT, not in ContentID as the other two intents do.
    intent.putExtra(Intent.EXTRA_TEXT, volumeID);
    return intent;
  }

  /**
   * Fills the book's status flags from the reading app's content provider.
   */
  public void fillBookStatusInfo(Context cx, BookData bookData) {
    // The status row is addressed by appending the book's volume id to the provider path.
    Uri uri = Uri.parse(
        "content://com.kobobooks.android.providers.external.BookContentProvider/bookstatus/"
            + bookData.getVolumnID());
    Cursor c = null;
    try {
      c = cx.getContentResolver().query(uri, null, null, null, null);
    } catch (Exception e) {
      Log.e("ReadingAppExchangeHelper", "fillBookStatusInfo failed", e);
    }
    // If the query throws, returns null or has no rows, both quick buy and preview are allowed,
    // and the downloading flag is left as it was.
    if (c == null || !c.moveToFirst()) {
      if (c != null) c.close();
      bookData.setAllowsQuickBuy(true);
      bookData.setAllowsPreview(true);
      return;
    }
    boolean isPreview, isPurchased, inLibrary, isNotMonetized, isDownload;
    try {
      isPreview = getBoolean(c, "is_preview");
      isPurchased = getBoolean(c, "is_purchased");
      inLibrary = getBoolean(c, "in_library");
      isNotMonetized = getBoolean(c, "is_not_monetized");
      isDownload = getBoolean(c, "is_downloading");
    } finally {
      c.close();
    }

    bookData.setDownloading(isDownload);
    // For example, a purchased book allows neither action. An unpurchased, monetized book that is
    // in the library as a preview allows quick buy but not preview.
    boolean allowsQuickBuy = !isPurchased && !isNotMonetized;
    bookData.setAllowsQuickBuy(allowsQuickBuy);
    boolean allowsPreview = allowsQuickBuy && (!inLibrary || !isPreview);
    bookData.setAllowsPreview(allowsPreview);
  }

  /**
   * Values are stored as text. Only "true", in any case, reads as true; any other text or a null
   * string reads as false.
   */
  private boolean getBoolean(Cursor c, String col) {
    return Boolean.parseBoolean(c.getString(c.getColumnIndex(col)));
  }

  /**
   * ContentID fills both the id and the volume id, and the type is fixed at 3. A missing or
   * invalid price string or currency gives a null price through Price.parse. A missing rating
   * becomes 0, and the related-links list is empty.
   */
  public SpotlightData buildSpotlightDataFromIntent(Intent intent) {
    BookData dt = new BookData();

    dt.setID(intent.getStringExtra("ContentID"));
    dt.setTrackingURL(intent.getStringExtra("TrackingURL"));


    dt.setVolumnID(intent.getStringExtra("ContentID"));
    dt.setType(3);
    dt.setTitle(intent.getStringExtra("Title"));
    dt.setDesc(intent.getStringExtra("Description"));
    dt.setUrl(intent.getStringExtra("BOOK_URL"));

    dt.setSubTitle(intent.getStringExtra("Author"));
    
    dt.setPrice(Price.parse(
        intent.getStringExtra("PriceBeforeTax"),
        intent.getStringExtra("CurrencyCode")));
    dt.setGlobalRating(intent.getIntExtra("AverageRating", 0));
    
    ImageLink image = new ImageLink(intent.getStringExtra("IMAGE_PATH"));
    dt.setImage(image);

    dt.setRelatedTo(new ImageLink[0]);

    return dt;
  }
}
