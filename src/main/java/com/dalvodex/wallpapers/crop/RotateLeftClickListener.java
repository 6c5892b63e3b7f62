/*
 * Each click passes -90 to the crop image's rotateBy, the opposite step to the right-rotate
 * listener.
 */
package com.dalvodex.wallpapers.crop;

import android.view.View;

/**
 * Rotates the image by -90 degrees.
 */
class RotateLeftClickListener implements View.OnClickListener {

    final CropImage cropImage;

    RotateLeftClickListener(final CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        cropImage.rotateBy(-90);
    }
}
