/*
 * Receives either a created tapestry's title, parent id and new id, or a dismissal from the create
 * form.
 */
package com.garridex.tapestry.pinning.share.parser.listener;

public interface TapestryCreateListener {
    public void onTapestryCreate(String title, int parentID, int tapestryID);
    public void onDismiss();
}
