/*
 * Makes the three crop-mode toggle buttons behave as a single-choice group. A click unchecks all
 * three, checks the clicked view, and passes that view's id to the crop image's mode setter.
 */
package com.dalvodex.wallpapers.crop;

import android.view.View;
import android.widget.ToggleButton;

import com.dalvodex.wallpapers.R;

class AspectRatioClickListener implements View.OnClickListener {
    final CropImage cropImage;

    AspectRatioClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        // Unselect toggle buttons
        ((ToggleButton) cropImage.findViewById(R.id.fixed)).setChecked(false);
        ((ToggleButton) cropImage.findViewById(R.id.standard)).setChecked(false);
        ((ToggleButton) cropImage.findViewById(R.id.free_style)).setChecked(false);

        // Set checked the clicked one
        ((ToggleButton) v).setChecked(true);
        // Update UI state
        cropImage.setCropMode(v.getId(), true);
    }
}
