package com.dalvodex.wallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper service, as the host gives it: keeps the wallpaper set and the size
 * suggested. (Robolectric's own shadow of WallpaperManager needs SDK 36 classes.)
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    public static Bitmap wallpaper;
    public static int desiredWidth;
    public static int desiredHeight;
    /** What the service throws in place of setting the wallpaper, when a test sets it. */
    public static Exception failure;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        if (failure instanceof IOException) {
            throw (IOException) failure;
        } else if (failure != null) {
            throw (RuntimeException) failure;
        }
        wallpaper = fullImage;
        return 1;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public static void reset() {
        wallpaper = null;
        desiredWidth = 0;
        desiredHeight = 0;
        failure = null;
    }
}
