/*
 * Callback for link spotlight views, run when their link view is clicked.
 */
package com.garridex.spotlight.views;

public interface LinkSpotlightListener extends SpotlightListener {
    public void onLinkOpen();
}
