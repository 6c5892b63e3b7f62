package com.dalvodex.wallpapers.crop;

/**
 * A setRotatedBitmap call that waited for the view's first layout.
 */
class DeferredBitmapRunnable implements Runnable {
    final ImageViewTouchBase view;
    private final RotatedBitmap bitmap;
    private final boolean reset;

    DeferredBitmapRunnable(ImageViewTouchBase view, RotatedBitmap bitmap, boolean reset) {
        this.view = view;
        this.bitmap = bitmap;
        this.reset = reset;
    }

    @Override
    public void run() {
        view.setRotatedBitmap(bitmap, reset);
    }
}
