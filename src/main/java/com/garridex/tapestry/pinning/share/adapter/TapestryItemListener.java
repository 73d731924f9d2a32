/*
 * Callbacks through which tapestry rows and PinningAdapter report a clicked tapestry ID or the
 * preselected row's position.
 */
package com.garridex.tapestry.pinning.share.adapter;

public interface TapestryItemListener {
	public void onTapestryItemSelected(int id);
	public void onTapestryHeaderClick();
	public void onTapestryCurrentTapestryItemSelected(int position);
}
