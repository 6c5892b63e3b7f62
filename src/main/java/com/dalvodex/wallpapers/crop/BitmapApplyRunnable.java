/*
 * Runs on the UI thread to swap a new bitmap into the crop view and recycle the previous source
 * bitmap. It recentres an unzoomed view, then releases the latch that the posting thread waits on.
 */
package com.dalvodex.wallpapers.crop;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class BitmapApplyRunnable implements Runnable {

    final BitmapSwapRunnable parent;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    BitmapApplyRunnable(BitmapSwapRunnable parent, Bitmap bitmap, CountDownLatch latch) {
        this.parent = parent;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The swap is skipped when the bitmap is null or is already the source, so the displayed
        // bitmap is never the one recycled.
        if (bitmap != parent.cropImage.sourceBitmap && null != bitmap) {
            parent.cropImage.cropView.setImageBitmapReset(bitmap, true);
            parent.cropImage.sourceBitmap.recycle();
            parent.cropImage.sourceBitmap = bitmap;
        }

        //if view is not zoomed, center the image
        if (parent.cropImage.cropView.getScale() == 1F) {
            parent.cropImage.cropView.centerImage(true, true);
        }

        // The latch is counted down on every path; without this the waiting thread would block
        // forever.
        latch.countDown();
    }
}
