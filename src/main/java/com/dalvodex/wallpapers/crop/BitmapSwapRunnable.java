package com.dalvodex.wallpapers.crop;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

/**
 * Applies the source bitmap on the UI thread, waits for it, then runs the update task.
 */
class BitmapSwapRunnable implements Runnable {

    final CropImage cropImage;

    BitmapSwapRunnable(final CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void run() {
        // Blocks until the posted BitmapApplyRunnable counts down, so this must not run on the
        // handler's own thread.
        final CountDownLatch latch = new CountDownLatch(1);
        // Read once here. The apply step compares it with whatever sourceBitmap is at that time.
        final Bitmap b = cropImage.sourceBitmap;
        cropImage.handler.post(new BitmapApplyRunnable(this, b, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interruption, the update task does not run.
            throw new RuntimeException(e);
        }
        cropImage.updateTask.run();
    }
}
