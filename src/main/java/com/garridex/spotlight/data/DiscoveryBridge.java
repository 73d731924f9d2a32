/*
 * Reads and deletes discovery items through the DiscoveryItemContentProvider and turns a provider
 * row into a SpotlightData, or a BookData for type 3. find and findByVolumeID only build a URI and
 * hand it to getSpotlightData, which runs the query, passes the cursor to buildDiscoveryItem and
 * closes it afterwards. buildDiscoveryItem runs a second query per item and looks up each related
 * thumbnail through findRelatedImage. Failures are logged and returned as null rather than thrown,
 * and the single INSTANCE holds no state.
 */
package com.garridex.spotlight.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.youilauncher.LauncherModel;
import com.garridex.tapestry.utils.Price;

import java.util.ArrayList;

public class DiscoveryBridge {
    
    /**
     * The private constructor makes this the only instance; with no fields it can be shared across
     * threads without holding state.
     */
    public static final DiscoveryBridge INSTANCE = new DiscoveryBridge();
    private DiscoveryBridge() {
    }
    
    /**
     * Marking an item as not interesting just removes it from the provider, so a later find for
     * the same guid returns null.
     */
    public void markNotInterested(Context ctx, String guid, int type) {
        deleteDiscoveryItem(ctx, guid, type);
    }
    
    public void deleteDiscoveryItem(Context ctx, String guid, int type) {
        Uri CONTENT_URI;
        // Type 3 matches the book type in buildDiscoveryItem, so books are deleted through the
        // volume-id path with the guid appended; all other types use the url path. In both cases
        // the guid is also passed as the selection string.
        if (type == 3) {
            CONTENT_URI = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/discovery_item_volume_id/" + guid);
        } else {
            CONTENT_URI = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/discovery_item_url");
        }
        try {
            ctx.getContentResolver().delete(CONTENT_URI, guid, null);
        } catch (Exception ex) {
            // The error is only logged, so the caller gets no signal that the delete failed.
            Log.e("DiscoveryBridge", "Could not delete discovery item " + guid, ex);
        }
    }
    
    
    public SpotlightData find(Context ctx, String guid) {
        Uri contentUri = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/discovery_item/" + guid);
        return getSpotlightData(ctx, contentUri);
    }
    
    public SpotlightData findByVolumeID(Context ctx, String volumeID) {
        Uri contentUri = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/discovery_item_volume_id/" + volumeID);
        return getSpotlightData(ctx, contentUri);
    }
    
    /**
     * Returns null when the query throws, the cursor is null, it has no row, or the row has an
     * empty title. The finally block closes the cursor even though buildDiscoveryItem may already
     * have closed it; closeCursor checks isClosed so that is harmless.
     */
    private SpotlightData getSpotlightData(Context ctx, Uri contentUri) {
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(contentUri, null, null, null, null);
            return buildDiscoveryItem(c, ctx);
        } catch (Exception ex) {
            Log.e("DiscoveryBridge", "Could not find " + contentUri, ex);
            return null;
        } finally {
            closeCursor(c);
        }
    }
    
    
    private void closeCursor(Cursor c) {
        if (c != null && ! c.isClosed()) {
            c.close();
        }
    }
    
    /**
     * Prefers the launcher's pinned-item image for the guid and falls back to the thumbnail column
     * of the first related_item row. The result is null when neither source has one or when any
     * step throws.
     */
    public String findRelatedImage(Context ctx, String guid) {
        String url = null;
        try {
            url = LauncherModel.getPinnedItemImageURI(ctx, guid);
            if (url == null) {
                Uri CONTENT_URI = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/related_item/" + guid);
                Cursor c = ctx.getContentResolver().query(CONTENT_URI, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        url = c.getString(c.getColumnIndex("thumbnail"));
                    }
                }
                closeCursor(c);
            }
            
        } catch (Exception ex) {
            Log.e("DiscoveryBridge", "Could not find related image of " + guid, ex);
            url = null;
        }
        return url;
    }
    
    /**
     * Reads only the first row: moveToNext on a fresh cursor moves from before-first to row 0.
     */
    private SpotlightData buildDiscoveryItem(Cursor c, Context ctx) {
        SpotlightData item = null;
        if (c != null && c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            String thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
            String id = c.getString(c.getColumnIndex("id"));
            String description = c.getString(c.getColumnIndex("description"));
            String originatedTapestryIds = c.getString(c.getColumnIndex("originated_tapestry_ids"));
            String partner = c.getString(c.getColumnIndex("partner"));
            String url = c.getString(c.getColumnIndex("url"));
            int discoveryType = c.getInt(c.getColumnIndex("discovery_type"));
            String author = c.getString(c.getColumnIndex("author"));
            String price = c.getString(c.getColumnIndex("price"));
            String currencyCode = c.getString(c.getColumnIndex("currency_code"));
            String rating = c.getString(c.getColumnIndex("rating"));
            String ratingCount = c.getString(c.getColumnIndex("rating_count"));
            String volumeId = c.getString(c.getColumnIndex("volume_id"));
            String artist = c.getString(c.getColumnIndex("artist"));
            String releasedYear = c.getString(c.getColumnIndex("released_year"));
            String album = c.getString(c.getColumnIndex("album"));
            String source = c.getString(c.getColumnIndex("source"));
            String artistID = c.getString(c.getColumnIndex("artist_id"));
            String releaseID = c.getString(c.getColumnIndex("album_id"));
            String trackID = c.getString(c.getColumnIndex("track_id"));
            // The cursor is closed as soon as all columns are read, before the second query runs;
            // getSpotlightData's later close is skipped because of the isClosed check.
            c.close();
            
            TextUtils.SimpleStringSplitter tapestryIdSplitter = new TextUtils.SimpleStringSplitter(',');
            tapestryIdSplitter.setString(originatedTapestryIds);
            ArrayList<ImageLink> relatedImgs = new ArrayList<ImageLink>(1);
            // Each row of the originated_tapestry_id query gives an id that findRelatedImage
            // resolves to a local image path. Empty results are dropped, so an item whose three
            // origins resolve to two images gets a related array of length 2.
            Cursor c2 = ctx.getContentResolver().query(Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/originated_tapestry_id/" + id), null, null, null, null);
            if (c2 != null) {
                while (c2.moveToNext()) {
                    String originated = c2.getString(c2.getColumnIndex("originated_tapestry_ids"));
                    String relatedImg = findRelatedImage(ctx, originated);
                    if (!TextUtils.isEmpty(relatedImg)) {
                        ImageLink imgLink = new ImageLink(relatedImg);
                        relatedImgs.add(imgLink);
                    }
                }
                c2.close();
            }
            
            BookData bookData = null;
            // bookData stays null for every type except 3, and the switch below only touches it
            // under case 3, so it is never dereferenced while null.
            if (discoveryType == 3) {
                item = bookData = new BookData();
            } else {
                item = new SpotlightData();
            }
            item.setID(id);
            
            // AbstractSpolightView.load shows the not-interested controls only for this exact
            // tracking URL.
            item.setTrackingURL("/Discover");
            item.setType(discoveryType);
            
            item.setTitle(title);
            item.setDesc(description);
            item.setUrl(url);
            item.setPartner(partner);
            
            // The thumbnail starts with a fixed intrinsic size of 113x170 until it is loaded, so
            // the view can size its image slot before any bitmap arrives.
            final ImageLink img = new ImageLink(thumbnailUrl, 113, 170);
            item.setImage(img);
            // The array may be empty; loadTab picks a tab layout without the related tab when its
            // length is 0.
            item.setRelatedTo(relatedImgs.toArray(new ImageLink[relatedImgs.size()]));
            
            // The subtitle source differs per type: author for books, album for type 1, artist for
            // type 5 and source for all others. Types 1 and 5 also carry the artist, release and
            // track ids.
            switch (discoveryType) {
            case 3:
                item.setSubTitle(author);
                bookData.setPrice(Price.parse(price, currencyCode));
                // An empty rating leaves the default 0; a non-numeric one such as "4.5" also
                // becomes 0 through parseInt.
                if (!TextUtils.isEmpty(rating)) {
                    bookData.setGlobalRating(parseInt(rating, 0));
                }
                if (!TextUtils.isEmpty(ratingCount)) {
                    bookData.setRatingUserCount(parseInt(ratingCount, 0));
                }
                bookData.setVolumnID(volumeId);
                break;
            case 1:
                item.setSubTitle(album);
                item.setShortDesc(artist);
                item.setArtistID(artistID);
                item.setReleaseID(releaseID);
                item.setArtist(artist);
                break;
            case 5:
                item.setSubTitle(artist);
                item.setShortDesc(releasedYear);
                item.setArtistID(artistID);
                item.setReleaseID(releaseID);
                item.setTrackID(trackID);
                item.setArtist(artist);
                item.setAlbum(album);
                break;
            default:
                item.setSubTitle(source);
                break;
            }
            
        }
        return item;
    }
    
    
    
    /**
     * Returns dv for null or unparsable text, for example "4.5" or "12a" give dv, while "4" gives
     * 4.
     */
    private static int parseInt(String s, int dv) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return dv;
        }
    }
    
}
