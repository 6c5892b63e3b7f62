/*
 * Posted after a zoom frame to refresh the crop window and redraw the crop view. When exactly one
 * crop window exists, it is stored on the crop image and focused.
 */
package com.dalvodex.wallpapers.crop;

class ZoomFinishRunnable implements Runnable {

    final ZoomFrameRunnable parent;

    ZoomFinishRunnable(final ZoomFrameRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.cropImage.updateCropWindow();
        parent.cropImage.cropView.invalidate();
        // a single crop window gets the focus
        if (parent.cropImage.cropView.cropWindows.size() == 1) {
            parent.cropImage.cropWindow = parent.cropImage.cropView.cropWindows.get(0);
            parent.cropImage.cropWindow.setFocused(true);
        }
    }
}
