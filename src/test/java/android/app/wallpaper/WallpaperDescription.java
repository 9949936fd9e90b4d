// Not app code: an empty stand-in on the test classpath only. Robolectric's ShadowWallpaperManager
// declares a method taking android.app.wallpaper.WallpaperDescription, a class that first ships
// with SDK 36; the SDK 35 android-all jar lacks it, so WallpaperManager fails under SDK 35 with
// NoClassDefFoundError until some class of that name can be loaded.
package android.app.wallpaper;

/**
 * Kept empty, because only the class name has to resolve for WallpaperManager to load.
 */
public final class WallpaperDescription {
}
