/*
 * Starts a max-size download of the original path unless there is no path or a full-size image is
 * already shown. Each refused case gets a toast.
 */
package com.dalvodex.wallpapers.crop;

import android.view.View;
import android.widget.Toast;

/**
 * Gets the image in its max resolution.
 */
class MaxSizeClickListener implements View.OnClickListener {

    final CropImage cropImage;

    MaxSizeClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        if (cropImage.originalPath != null) {
            // pending is set by the download task once the full-size bitmap is displayed, so a
            // second download is refused.
            if (!cropImage.pending) {
                // A new task is made for each click because an AsyncTask runs only once; its
                // constructor shows the progress dialog.
                new DownloadMaxSizeTask(cropImage).execute(new String[]{cropImage.originalPath});
            } else {
                Toast.makeText(cropImage, "This is maximum size", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(cropImage, "Feature available only from PicSpeed Wallpapers", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
