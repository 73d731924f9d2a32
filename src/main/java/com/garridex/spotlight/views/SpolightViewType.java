/*
 * Spotlight kinds; JointSpotlightView.show uses these values to choose which child view to
 * display.
 */
package com.garridex.spotlight.views;

public enum SpolightViewType {
    BOOK, IMAGE, WEB, MUSIC, VIDEO, MAP
}
