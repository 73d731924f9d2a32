/*
 * Singleton that turns a SpotlightData into analytics calls. getAction maps the item type to a
 * category name, and getTrackingURL supplies the item's tracking URL. trackEvent and trackPage
 * send these to Analytics on the thread pool, so callers never block. Null data or an unlisted
 * type gives an empty action.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.os.AsyncTask;

import com.garridex.ostracking.Analytics;
import com.garridex.spotlight.data.SpotlightData;

public class SpotlightTracking {
	
	public static final SpotlightTracking INSTANCE = new SpotlightTracking();
	
	private SpotlightTracking() {}
	
	/**
	 * Types 1 and 5 both give Music; null data or an unlisted type gives "".
	 */
	public String getAction(SpotlightData data) {
		if (data != null) {
			switch (data.getType()) {
				case 1: return "Music";
				case 2: return "Images";
				case 4: return "Location";
				case 6: return "Video";
				case 7: return "Websites";
				case 3: return "Books";
				case 5: return "Music";
			}
		}
		
		return "";
	}
	
	/**
	 * Supplies the label that SpotlightDialog.onLinkOpen tracks; types 1 and 5 share ListenNow.
	 */
	public String getLinkLabel(SpotlightData data) {
		if (data != null) {
			switch (data.getType()) {
				case 1: return "ListenNow";
				case 2: return "ViewNow";
				case 4: return "MapIt";
				case 6: return "WatchNow";
				case 7: return "ViewPage";
				case 3: return "Preview";
				case 5: return "ListenNow";
			}
		}
		
		return "";
	}
	
	/**
	 * With escapeSlash, one leading slash is removed, so "/b/1" becomes "b/1". Null data gives "".
	 */
	private String getTrackingURL(SpotlightData data, boolean escapeSlash) {
		String url = "";
		
		if (data != null) {	
			url = data.getTrackingURL();
			if (escapeSlash && url.startsWith("/")) {
				url = url.substring(1);
			}
		}
		
		return url;
	}
	
	/**
	 * Passes the slash-trimmed URL, the action, the label and a value of 0.
	 */
	public void trackEvent(final Context ctx, SpotlightData data, final String label) {
		final String action = getAction(data);
		final String trackingURL = getTrackingURL(data, true);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Analytics.trackEvent(ctx, trackingURL, action, label, 0);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void trackPage(final Context ctx, SpotlightData data) {
		final String action = getAction(data);
		final String trackingURL = getTrackingURL(data, false); 
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The page path keeps the leading slash: a URL of "/b/1" on a type 3 item gives
				// "/b/1/Books/Details".
				Analytics.trackPageView(ctx, trackingURL + "/" + action + "/Details");
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
