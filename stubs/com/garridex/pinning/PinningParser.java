// Stand-in for the maker's pinning library: turns a share intent into one result, from what the intent carries (no network).
package com.garridex.pinning;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garridex.cache.api.KoboImageCache;
import com.garridex.pinning.listener.ParserResultListener;
import com.garridex.pinning.types.BrowserResult;
import com.garridex.pinning.types.GalleryResult;
import com.garridex.pinning.types.MusicResult;
import com.garridex.pinning.types.OEmbedResult;
import com.garridex.pinning.types.TextResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinningParser {
    public static final String EXTRA_VOLUME_COVER_URL = "com.garridex.pinning.EXTRA_VOLUME_COVER_URL";

    private static final Pattern LINK = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);

    private final Context cx;

    /** Calls exactly one listener method, right away on the calling thread. */
    public PinningParser(Context cx, Intent intent, ParserResultListener listener) {
        this.cx = cx;
        parse(intent, listener);
    }

    private void parse(Intent intent, ParserResultListener l) {
        String action = intent.getAction();
        String mime = intent.getType();
        int pinType = intent.getIntExtra("com.android.youilauncher.PIN_ITEM_TYPE", -1);
        CharSequence extraText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String text = extraText == null ? null : extraText.toString();
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        if ("com.garridex.intent.BACKGROUND_PINNING".equals(action)) {
            l.onNoUIBackgroundPin(intent);
            return;
        }
        if ("com.garridex.spotlight.PinningSource".equals(
                intent.getStringExtra("com.android.youilauncher.PIN_ITEM_SOURCE"))) {
            l.onSpotlightResult(intent);
            return;
        }
        if (pinType == 2) {
            l.onBookResult(intent);
            return;
        }
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<GalleryResult> results = new ArrayList<GalleryResult>();
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (Uri uri : uris) {
                String type = cx.getContentResolver().getType(uri);
                if (type == null) {
                    type = mime;
                }
                results.add(gallery(uri, type == null || !type.startsWith("video/")));
            }
            l.onGalleryResultMultiple(results);
            return;
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null && mime == null) {
            mime = cx.getContentResolver().getType(stream);
        }
        if (stream != null && mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
            l.onGalleryResult(gallery(stream, mime.startsWith("image/")));
            return;
        }
        Matcher m = LINK.matcher(text == null ? "" : text);
        if (!m.find()) {
            TextResult r = new TextResult();
            r.text = text != null ? text : subject != null ? subject : "";
            r.launchIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, r.text).toUri(Intent.URI_INTENT_SCHEME);
            l.onTextResult(r);
            return;
        }
        String link = m.group();
        Uri uri = Uri.parse(link);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        String title = subject != null ? subject : link;

        if (isHost(host, "youtube.com") || isHost(host, "youtu.be") || isHost(host, "vimeo.com")) {
            OEmbedResult r = new OEmbedResult();
            r.title = title;
            r.endpointURL = link;
            r.type = "video";
            boolean vimeo = isHost(host, "vimeo.com");
            r.provider_name = vimeo ? "Vimeo" : "YouTube";
            r.provider_url = vimeo ? "https://vimeo.com/" : "https://www.youtube.com/";
            r.thumbnail_URI = thumbnail();
            l.onOEmbedResult(r);
        } else if (isHost(host, "7digital.com") || isHost(host, "rdio.com") || isHost(host, "rd.io")) {
            // Paths look like /artist/<artist>/release/<album>[/track/<song>] or /artist/<a>/album/<b>/track/<c>.
            List<String> path = uri.getPathSegments();
            MusicResult r = new MusicResult();
            r.isSevenDigital = isHost(host, "7digital.com");
            r.isAlbum = (path.contains("release") || path.contains("album")) && !path.contains("track");
            int a = path.indexOf("artist");
            r.artist = a >= 0 && a + 1 < path.size() ? path.get(a + 1).replace('-', ' ').replace('_', ' ') : "";
            r.title = subject != null ? subject : path.isEmpty() ? link : path.get(path.size() - 1);
            r.shortURI = link;
            if (r.isSevenDigital) {
                r.SevendigiLaunchIntent = new Intent(Intent.ACTION_VIEW, uri).toUri(Intent.URI_INTENT_SCHEME);
            }
            r.iconURI = thumbnail();
            l.onMediaResult(r);
        } else {
            BrowserResult r = new BrowserResult();
            r.pageURL = link;
            r.pageTitle = subject;
            r.isReadability = false;
            r.screenshot_URI = thumbnail();
            l.onBrowserResult(r);
        }
    }

    private static boolean isHost(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static GalleryResult gallery(Uri uri, boolean isImage) {
        GalleryResult r = new GalleryResult();
        r.contentURI = uri;
        r.isImage = isImage;
        return r;
    }

    /** A plain solid thumbnail saved as PNG, where the real library would fetch one from the web. */
    private Uri thumbnail() {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF607D8B);
        return KoboImageCache.getInstance(cx, 0).addBitmapToCache(cx, b);
    }
}
