package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the SDK 35 android-all
 * lacks; without it WallpaperManager can't even load. Only its name is needed.
 */
public final class WallpaperDescription {
}
