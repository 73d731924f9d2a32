/*
 * A contract for a page that can report its child count and remove all its children.
 */
package com.android.youilauncher;

interface Page {
    void removeAllViewsOnPage();
    int getPageChildCount();
}
