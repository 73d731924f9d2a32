/*
 * Callbacks a spotlight view uses to report close, not-interested, pin and related-item actions.
 */
package com.garridex.spotlight.views;

public interface SpotlightListener {
	void onClose();
	void onNotInterest();
	void onPinIt();
	void onRelatedItem(int position);
}
