// Stand-in for the maker's pinning library: a shared oEmbed video link (stored as JSON by json-io).
package com.garridex.pinning.types;

import android.net.Uri;

import com.cedarsoftware.util.io.JsonReader;

public class OEmbedResult {
    public String title;
    public String endpointURL;
    public String type;
    public String author_name;
    public String author_url;
    public String provider_name;
    public String provider_url;
    /** file:// Uri of the thumbnail PNG; transient, so the JSON form leaves it out. */
    public transient Uri thumbnail_URI;

    /** Null when the text is not an OEmbedResult's JSON. */
    public static OEmbedResult fromJSON(String json) {
        try {
            Object o = JsonReader.jsonToJava(json);
            return o instanceof OEmbedResult ? (OEmbedResult) o : null;
        } catch (Exception e) {
            return null;
        }
    }
}
