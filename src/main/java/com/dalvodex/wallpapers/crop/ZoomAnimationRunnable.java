/*
 * The scale rises linearly with wall-clock time, oldScale plus incrementPerMs per elapsed
 * millisecond, always about the same centre point. Each frame re-posts the same instance on the
 * view's handler, so startTime stays fixed and the speed does not depend on the frame rate.
 */
package com.dalvodex.wallpapers.crop;

/**
 * One frame of animateZoom: zooms to the scale reached by now, and posts itself again until the
 * duration has passed.
 */
class ZoomAnimationRunnable implements Runnable {
    final ImageViewTouchBase view;
    private final float durationMs;
    private final long startTime;
    private final float oldScale;
    private final float incrementPerMs;
    private final float centerX;
    private final float centerY;

    ZoomAnimationRunnable(ImageViewTouchBase view, float durationMs, long startTime, float oldScale,
            float incrementPerMs, float centerX, float centerY) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.oldScale = oldScale;
        this.incrementPerMs = incrementPerMs;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        // Clamping makes a late last frame land exactly on the target. With oldScale 1,
        // incrementPerMs 0.005 and durationMs 200, the final scale is 2 even if 230 ms have
        // passed.
        float elapsed = Math.min(durationMs, System.currentTimeMillis() - startTime);
        view.zoomToPoint(oldScale + incrementPerMs * elapsed, centerX, centerY);
        if (elapsed < durationMs) {
            view.handler.post(this);
        }
    }
}
