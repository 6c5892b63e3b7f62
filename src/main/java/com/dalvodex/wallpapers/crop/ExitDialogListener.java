/*
 * Dismisses the dialog and finishes the crop activity for any button pressed, since the button
 * index is never checked.
 */
package com.dalvodex.wallpapers.crop;

import android.content.DialogInterface;

/**
 * Simple exit dialog listener.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

    final CropImage cropImage;

    ExitDialogListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        cropImage.finish();
    }
}
