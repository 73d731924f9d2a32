// Stand-in for the maker's discovery content library: a tapestry change, as a provider row.
package com.garridex.content;

import android.content.ContentValues;

public class TapestryEvent {
    private int eventType, tapestryType, height, width, x, y;
    private String id, parentId, title, description, partner, createdDate, modifiedDate, volumeId, url, text,
            chapterPath, endOffset, endPath, startOffset, startPath, author, authorUrl, html, provider, providerUrl,
            type, artist, releasedYear;

    public void setEventType(int v) { eventType = v; }
    public void setTapestryType(int v) { tapestryType = v; }
    public void setHeight(int v) { height = v; }
    public void setWidth(int v) { width = v; }
    public void setX(int v) { x = v; }
    public void setY(int v) { y = v; }
    public void setId(String v) { id = v; }
    public void setParentId(String v) { parentId = v; }
    public void setTitle(String v) { title = v; }
    public void setDescription(String v) { description = v; }
    public void setPartner(String v) { partner = v; }
    public void setCreatedDate(String v) { createdDate = v; }
    public void setModifiedDate(String v) { modifiedDate = v; }
    public void setVolumeId(String v) { volumeId = v; }
    public void setUrl(String v) { url = v; }
    public void setText(String v) { text = v; }
    public void setChapterPath(String v) { chapterPath = v; }
    public void setEndOffset(String v) { endOffset = v; }
    public void setEndPath(String v) { endPath = v; }
    public void setStartOffset(String v) { startOffset = v; }
    public void setStartPath(String v) { startPath = v; }
    public void setAuthor(String v) { author = v; }
    public void setAuthorUrl(String v) { authorUrl = v; }
    public void setHtml(String v) { html = v; }
    public void setProvider(String v) { provider = v; }
    public void setProviderUrl(String v) { providerUrl = v; }
    public void setType(String v) { type = v; }
    public void setArtist(String v) { artist = v; }
    public void setReleasedYear(String v) { releasedYear = v; }

    /** Null when the event has no id, since such an event can't be stored. */
    public static ContentValues toContentValue(TapestryEvent e) {
        if (e.id == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("event_type", e.eventType);
        cv.put("tapestry_type", e.tapestryType);
        cv.put("height", e.height);
        cv.put("width", e.width);
        cv.put("x", e.x);
        cv.put("y", e.y);
        cv.put("id", e.id);
        cv.put("parent_id", e.parentId);
        cv.put("title", e.title);
        cv.put("description", e.description);
        cv.put("partner", e.partner);
        cv.put("created_date", e.createdDate);
        cv.put("modified_date", e.modifiedDate);
        cv.put("volume_id", e.volumeId);
        cv.put("url", e.url);
        cv.put("text", e.text);
        cv.put("chapter_path", e.chapterPath);
        cv.put("end_offset", e.endOffset);
        cv.put("end_path", e.endPath);
        cv.put("start_offset", e.startOffset);
        cv.put("start_path", e.startPath);
        cv.put("author", e.author);
        cv.put("author_url", e.authorUrl);
        cv.put("html", e.html);
        cv.put("provider", e.provider);
        cv.put("provider_url", e.providerUrl);
        cv.put("type", e.type);
        cv.put("artist", e.artist);
        cv.put("released_year", e.releasedYear);
        return cv;
    }
}
