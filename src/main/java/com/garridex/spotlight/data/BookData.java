/*
 * Holds the book-only fields of a spotlight item on top of SpotlightData: price, global rating,
 * rating count, volume id and three action flags. DiscoveryBridge fills price, ratings and volume
 * id for discovery type 3, and BookSpolightView reads all of them to pick the price text, rating
 * bars and which button group to show.
 */
package com.garridex.spotlight.data;

import com.garridex.tapestry.utils.Price;

public class BookData extends SpotlightData {
    
    private Price price;
    private int globalRating;
    private int ratingUserCount;
    private String volumnID;
    /**
     * The three flags default to false, so until they are set BookSpolightView shows the enabled
     * read button rather than quick buy or preview.
     */
    private boolean allowsPreview;
    private boolean allowsQuickBuy ;
    private boolean isDownloading;

    public Price getPrice() {
        return price;
    }
    public void setPrice(Price price) {
        this.price = price;
    }
    public int getGlobalRating() {
        return globalRating;
    }
    public void setGlobalRating(int globalRating) {
        this.globalRating = globalRating;
    }
    public int getRatingUserCount() {
        return ratingUserCount;
    }
    public void setRatingUserCount(int ratingUserCount) {
        this.ratingUserCount = ratingUserCount;
    }
    public String getVolumnID() {
        return volumnID;
    }
    public void setVolumnID(String volumnID) {
        this.volumnID = volumnID;
    }
    public boolean allowsPreview() {
        return allowsPreview;
    }
    public void setAllowsPreview(boolean allowsPreview) {
        this.allowsPreview = allowsPreview;
    }
    public boolean allowsQuickBuy() {
        return allowsQuickBuy;
    }
    public void setAllowsQuickBuy(boolean allowsQuickBuy) {
        this.allowsQuickBuy = allowsQuickBuy;
    }
    public boolean isDownloading() {
        return isDownloading;
    }
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }
    
}
