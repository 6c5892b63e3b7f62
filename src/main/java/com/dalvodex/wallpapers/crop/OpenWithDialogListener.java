/*
 * Handles a dialog offering to open the current image elsewhere. On the positive button it sends a
 * view intent for the source URI, or for the parsed original path when there is no source URI, and
 * shows a toast. Every button dismisses the dialog.
 */
package com.dalvodex.wallpapers.crop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the image in other application.
 */
class OpenWithDialogListener implements DialogInterface.OnClickListener {

    final CropImage cropImage;

    OpenWithDialogListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has an action; any other button falls through to the dismiss
        // below.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Uri uri = cropImage.sourceUri != null ? cropImage.sourceUri : Uri.parse(cropImage.originalPath);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setDataAndType(uri, "image/*");
                cropImage.startActivity(shareIntent);
                Toast.makeText(cropImage, "Promise to come back :)", Toast.LENGTH_SHORT).show();
                break;
        }
        dialog.dismiss();
    }
}
