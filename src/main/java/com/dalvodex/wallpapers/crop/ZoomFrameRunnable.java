package com.dalvodex.wallpapers.crop;

/**
 * Captures the current image matrix and posts the crop window update.
 */
class ZoomFrameRunnable implements Runnable {

    final CropImage cropImage;

    float scale;

    ZoomFrameRunnable(final CropImage cropImage) {
        this.cropImage = cropImage;
        scale = 1F;
    }

    @Override
    public void run() {
        // The matrix is captured before the finish step is posted, so the crop window updates
        // against it.
        cropImage.imageMatrix = cropImage.cropView.getImageMatrix();
        // Each run inverts the scale: 1 stays 1, and 2 becomes 0.5.
        scale = 1F / scale;
        cropImage.handler.post(new ZoomFinishRunnable(this));
    }
}
