/*
 * Plain bean for one spotlight entry: every field is private and set and read through its own
 * setter and getter, with no checks or copying. Text fields, links, images and music identifiers
 * sit side by side, so any of them may stay null when the filler leaves it unset.
 */
package com.garridex.spotlight.data;

/**
 * One spotlight item as filled by DiscoveryBridge or ReadingAppExchangeHelper. The type is the
 * discovery type (3 is a book, see BookData).
 */
public class SpotlightData {

    /**
     * Identifier of the entry, stored as given; null until setID is called.
     */
    private String ID;
    /**
     * Discovery type as an int; 0 until setType is called.
     */
    private int type;
    private String title;
    private String subTitle;
    private String desc;
    private String shortDesc;
    private String url;
    private String partner;
    private String trackingURL;
    /**
     * Main image link; relatedTo below holds further links as an array, kept as the same reference
     * that was passed in.
     */
    private ImageLink image;
    private ImageLink[] relatedTo;
    /**
     * Starts at 0, which BookSpolightView takes as "may be rated" and SpotlightDialog as "not
     * rated".
     */
    private int userRating;
    /**
     * The artist and artistID fields have setters only, so nothing in this class reads them back.
     */
    private String artist;
    private String artistID;
    private String album;
    private String releaseID;
    private String trackID;

    public String getID() {
        return ID;
    }
    public void setID(String ID) {
        this.ID = ID;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getShortDesc() {
        return shortDesc;
    }
    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getPartner() {
        return partner;
    }
    public void setPartner(String partner) {
        this.partner = partner;
    }
    public String getTrackingURL() {
        return trackingURL;
    }
    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }
    public ImageLink getImage() {
        return image;
    }
    public void setImage(ImageLink image) {
        this.image = image;
    }
    /**
     * Returns the stored array itself, so changes a caller makes to its elements show through this
     * object.
     */
    public ImageLink[] getRelatedTo() {
        return relatedTo;
    }
    /**
     * Keeps the caller's array reference as is; null is accepted and later returned unchanged.
     */
    public void setRelatedTo(ImageLink[] relatedTo) {
        this.relatedTo = relatedTo;
    }
    public int getUserRating() {
        return userRating;
    }
    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }
    public String getAlbum() {
        return album;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public String getReleaseID() {
        return releaseID;
    }
    public void setReleaseID(String releaseID) {
        this.releaseID = releaseID;
    }
    public String getTrackID() {
        return trackID;
    }
    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

}
