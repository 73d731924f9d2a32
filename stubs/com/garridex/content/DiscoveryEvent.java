// Stand-in for the maker's discovery content library: a user action on a discovery item, as a provider row.
package com.garridex.content;

import android.content.ContentValues;

public class DiscoveryEvent {
    private int eventType;
    private String discoveryItemId;
    private long timestamp;
    private int rating;
    private String key;
    private DiscoveryItemUserState userState;

    public void setEventType(int eventType) { this.eventType = eventType; }
    public void setDiscoveryItemId(String discoveryItemId) { this.discoveryItemId = discoveryItemId; }
    public void setTimestampToNow() { timestamp = System.currentTimeMillis(); }
    public void setRating(int rating) { this.rating = rating; }
    public void setKey(String key) { this.key = key; }
    public void setUserState(DiscoveryItemUserState userState) { this.userState = userState; }

    public static ContentValues toContentValue(DiscoveryEvent e) {
        ContentValues cv = new ContentValues();
        cv.put("event_type", e.eventType);
        cv.put("discovery_item_id", e.discoveryItemId);
        cv.put("timestamp", e.timestamp);
        cv.put("rating", e.rating);
        cv.put("key", e.key);
        cv.put("user_state", e.userState == null ? null : e.userState.name());
        return cv;
    }
}
