/*
 * Adds book actions (user rating, read, preview, quick buy) to the spotlight listener.
 */
package com.garridex.spotlight.views;

public interface BookSpotlightListener extends SpotlightListener {

    void onUserRating(int rating);

    void onRead();

    void onPreview();

    void onQuickBuy();

}
