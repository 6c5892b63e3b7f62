/*
 * Offers the current image to other apps through an attach-data intent. It uses the source URI
 * when there is one and otherwise parses the original path.
 */
package com.dalvodex.wallpapers.crop;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class AttachImageClickListener implements View.OnClickListener {

    final CropImage cropImage;

    AttachImageClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        Uri uri = cropImage.sourceUri != null ? cropImage.sourceUri : Uri.parse(cropImage.originalPath);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        List apps = cropImage.getPackageManager().queryIntentActivities(intent, 0);
        // With no matching activity, startActivity would throw ActivityNotFoundException, so a
        // toast is shown in its place.
        if (apps.size() == 0) {
            Toast.makeText(cropImage, "No other apps found", Toast.LENGTH_SHORT).show();
        } else {
            cropImage.startActivity(intent);
        }
    }
}
