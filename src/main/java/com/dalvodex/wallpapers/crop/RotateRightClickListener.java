/*
 * Each click passes 90 to the crop image's rotateBy, one quarter turn opposite to the left-rotate
 * listener.
 */
package com.dalvodex.wallpapers.crop;

import android.view.View;

class RotateRightClickListener implements View.OnClickListener {

    final CropImage cropImage;

    RotateRightClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        cropImage.rotateBy(90);
    }
}
