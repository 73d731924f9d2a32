package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its method signatures; the
 * SDK 35 runtime lacks it, so the shadow could not load without this empty placeholder.
 */
public final class WallpaperDescription {
}
