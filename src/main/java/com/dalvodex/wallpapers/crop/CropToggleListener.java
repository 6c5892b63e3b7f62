/*
 * Recomputes the crop output size whenever a compound button's checked state changes, passing the
 * button's current state.
 */
package com.dalvodex.wallpapers.crop;

import android.widget.CompoundButton;

class CropToggleListener implements CompoundButton.OnCheckedChangeListener {

    final CropImage cropImage;

    CropToggleListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        cropImage.computeOutputSize(v.isChecked());
    }
}
