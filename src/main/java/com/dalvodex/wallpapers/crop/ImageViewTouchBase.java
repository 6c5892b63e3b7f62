package com.dalvodex.wallpapers.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dalvodex.wallpapers.RecyclableImageView;

/**
 * Base view class that can be configured with a bitmap.
 */
abstract class ImageViewTouchBase extends RecyclableImageView {

    /**
     * Recycles decoded bitmap.
     */
    private BitmapRecycler bitmapRecycler;
    /**
     * Maximum zoom value.
     */
    float maxZoom;
    /**
     * Maps bitmap to center of the canvas.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * Pan and zoom applied on top of the base matrix.
     */
    protected Matrix supportMatrix = new Matrix();

    /**
     * Matrix with pan and zoom applied, result.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Buffer for reading matrix values.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Displayed bitmap.
     */
    protected final RotatedBitmap displayedBitmap = new RotatedBitmap(null);
    /**
     * Set from the layout bounds in onLayout and -1 until the first layout. getMaxZoom divides by
     * these.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    protected Handler handler = new Handler();
    /**
     * Holds at most one deferred bitmap call, so a later call made before layout replaces an
     * earlier one. It runs once on the next layout and is then cleared.
     */
    private Runnable pendingLayoutAction = null;

    public ImageViewTouchBase(Context context) {
        super(context);
        initScaleType();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    /**
     * Sets bitmap of this view, then destroys the previous bitmap if existed.
     * @param bitmap new bitmap
     * @param rotation image rotation
     */
    private void setBitmapWithRotation(Bitmap bitmap, int rotation) {
        // The old bitmap is read before the new one is stored and recycled only after the view
        // holds the replacement. Passing the same bitmap again never recycles it.
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        Bitmap old = displayedBitmap.getBitmap();
        displayedBitmap.setBitmap(bitmap);
        displayedBitmap.setRotation(rotation);
        if (old != null && old != bitmap && bitmapRecycler != null) {
            bitmapRecycler.recycle(old);
        }
    }

    /**
     * Scales the bitmap to fit the view (enlarging it at most 3 times) and centers it.
     * @param bitmap bitmap to transform with base matrix.
     * @param m matrix to correct, result is applied to this matrix
     */
    private void configureBaseMatrix(final RotatedBitmap bitmap, final Matrix m) {
        // Fits the display-sized image into the view, enlarging at most 3 times. Example: a
        // 200x100 image in a 1080x1920 view gives widthScale min(5.4, 3) = 3 and heightScale 3. It
        // is drawn 600x300 at offset (240, 810).
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // Display sizes are used, so a quarter-turned bitmap has its width and height swapped.
        final float w = bitmap.getDisplayWidth();
        final float h = bitmap.getDisplayHeight();
        m.reset();

        float widthScale = Math.min(viewWidth / w, 3.0f);
        float heightScale = Math.min(viewHeight / h, 3.0f);
        float scale = Math.min(widthScale, heightScale);

        // Rotation comes first so that scaling and centering work on the rotated, display-sized
        // image.
        m.postConcat(bitmap.getRotationMatrix());

        m.postScale(scale, scale);
        m.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    private void initScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Reads only MSCALE_X. That equals the uniform scale only while the matrix holds no rotation,
     * as supportMatrix does here.
     */
    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Reuses the shared matrixValues buffer, so calls must not overlap across threads.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    public void clear() {
        setImageBitmapReset(null, true);
    }

    protected void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2F, getHeight() / 2F);
    }

    protected void panBy(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
    }

    /**
     * The scale is absolute, relative to the support matrix, and is clamped only from above by
     * maxZoom. Example: at scale 2 a target of 3 posts a factor of 1.5 about the given point, then
     * the image is re-centered.
     */
    protected void zoomToPoint(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        float oldScale = getScale();
        float deltaScale = scale / oldScale;

        supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        centerImage(true, true);
    }

    /**
     * Animates the zoom to the specified scale around the specified point of the view.
     * @param scale scale
     * @param durationMs duration
     * @param oldX x coordinate of view
     * @param oldY y coordinate of view
     */
    protected void animateZoom(final float scale, final float oldX, final float oldY, final float durationMs) {
        // This is a linear rate. Example: going from 1 to 3 over 200 ms adds 0.01 per ms.
        float incrementPerMs = (scale - getScale()) / durationMs;
        float oldScale = getScale();
        long startTime = System.currentTimeMillis();

        handler.post(new ZoomAnimationRunnable(this, durationMs, startTime, oldScale, incrementPerMs, oldX, oldY));
    }

    public void setImageBitmapReset(Bitmap bitmap, final boolean reset) {
        setRotatedBitmap(new RotatedBitmap(bitmap), reset);
    }

    /**
     * This is the proper way to set the bitmap that we are able to draw. Takes care of matrix reset and so focuses new
     * bitmap properly. Before the view has a width, the call is deferred until layout.
     * @param bitmap bitmap to focus
     * @param reset true to reset transformation, false otherwise
     */
    public void setRotatedBitmap(final RotatedBitmap bitmap, final boolean reset) {
        // With no width yet, the base matrix cannot be fitted, so the call waits for onLayout.
        if (getWidth() <= 0) {
            pendingLayoutAction = new DeferredBitmapRunnable(this, bitmap, reset);
            return;
        }
        // A null bitmap clears the base matrix and the image.
        if (bitmap.getBitmap() != null) {
            configureBaseMatrix(bitmap, baseMatrix);
            setBitmapWithRotation(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }
        // With reset false, the existing pan and zoom are kept across the bitmap change.
        if (reset) {
            supportMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Recomputed after each change because it depends on the bitmap's display size.
        maxZoom = getMaxZoom();
    }

    /**
     * Centers the bitmap in each requested direction where it is smaller than the view; where it is bigger, moves it
     * so that no empty space is left at its edges.
     */
    protected void centerImage(final boolean horizontal, final boolean vertical) {
        // Example: an image drawn 500 high in a 1000 high view with top 100 moves by 250 - 100 =
        // 150. A taller image with top 20 moves by -20, so no gap is left above it.
        float deltaX = 0;
        float deltaY = 0;
        if (displayedBitmap.getBitmap() != null) {
            Matrix m = getImageViewMatrix();
            // Raw bitmap bounds go through the full matrix, including rotation, so the rect is in
            // view orientation.
            RectF rect = new RectF(0, 0, displayedBitmap.getBitmap().getWidth(),
                    displayedBitmap.getBitmap().getHeight());
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();

            if (vertical) {
                int height1 = getHeight();
                if (height < height1) {
                    deltaY = (height1 - height) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < height1) {
                    deltaY = getHeight() - rect.bottom;
                }
            }

            if (horizontal) {
                int width1 = getWidth();
                if (width < width1) {
                    deltaX = (width1 - width) / 2 - rect.left;
                } else if (rect.left > 0) {
                    deltaX = -rect.left;
                } else if (rect.right < width1) {
                    deltaX = width1 - rect.right;
                }
            }
            // The correction goes into the support matrix so that the base matrix stays fitted to
            // the view.
            panBy(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    protected float getScale() {
        return getMatrixScale(supportMatrix);
    }

    protected void panByAndUpdate(float dx, float dy) {
        panBy(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Returns bitmap matrix (concatenation of base matrix and support matrix).
     */
    protected Matrix getImageViewMatrix() {
        // Base first, then support, so pan and zoom apply in view coordinates. The same instance
        // is returned every time and is overwritten by the next call.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(supportMatrix);
        return displayMatrix;
    }

    protected float getMaxZoom() {
        if (displayedBitmap.getBitmap() == null) {
            return 1F;
        }

        // Example: a 4000x3000 image in a 1000x2000 view gives fw 4 and fh 1.5, so the maximum
        // zoom is 16.
        float fw = displayedBitmap.getDisplayWidth() / (float) viewWidth;
        float fh = displayedBitmap.getDisplayHeight() / (float) viewHeight;
        float max = Math.max(fw, fh) * 4;
        return max;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the first key down so that the action happens on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Consume the back key here; it is handled on key up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first zooms a zoomed-in image out to 1. Only an unzoomed back reaches the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1.0f) {
            zoomTo(1.0f);
            handled = true;
        } else {
            // Let the parent handle it.
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored before the pending action runs, because that action recomputes maxZoom from these
        // sizes.
        viewWidth = right - left;
        viewHeight = bottom - top;
        Runnable r = pendingLayoutAction;
        if (r != null) {
            // Cleared before running, so a call that defers again keeps its new action.
            pendingLayoutAction = null;
            r.run();
        }
        // The base matrix is refitted to the new bounds on every layout, while the pan and zoom
        // are kept.
        if (displayedBitmap.getBitmap() != null) {
            configureBaseMatrix(displayedBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Routed through setBitmapWithRotation with rotation 0, so displayedBitmap tracks the
        // bitmap and the old one is recycled.
        setBitmapWithRotation(bitmap, 0);
    }
}
