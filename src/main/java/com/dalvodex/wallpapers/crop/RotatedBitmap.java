/*
 * Pairs a bitmap with a rotation in degrees and reports its size and transform as displayed after
 * that rotation. Rotation starts at 0. The size and matrix getters need a non-null bitmap whenever
 * they read its dimensions.
 */
package com.dalvodex.wallpapers.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap b) {
        this.bitmap = b;
        this.rotation = 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getRotationMatrix() {
        Matrix m = new Matrix();
        if (rotation != 0) {
            // The bitmap centre is moved to the origin, rotated, then moved to the centre of the
            // display size. Example: 400x200 at 90 degrees translates by (-200,-100), rotates,
            // then translates by (100,200), so the result spans 0..200 by 0..400.
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            m.postRotate(rotation);
            m.postTranslate(this.getDisplayWidth() / 2, this.getDisplayHeight() / 2);
        }
        return m;
    }

    public boolean isQuarterTurned() {
        // Uses integer division. 90, 270 and -90 give an odd quarter count; 0 and 180 give an even
        // one. Angles that are not multiples of 90 truncate, so 135 counts as one quarter.
        return (rotation / 90) % 2 != 0;
    }

    public int getDisplayHeight() {
        if (isQuarterTurned()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    public int getDisplayWidth() {
        if (isQuarterTurned()) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }
}
