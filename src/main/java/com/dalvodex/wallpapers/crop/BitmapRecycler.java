package com.dalvodex.wallpapers.crop;

import android.graphics.Bitmap;

/**
 * Frees a bitmap that the view no longer shows.
 */
interface BitmapRecycler {
    void recycle(Bitmap bitmap);
}
