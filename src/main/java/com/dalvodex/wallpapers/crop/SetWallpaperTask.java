/*
 * Sets a bitmap as the wallpaper on a background thread while a non-cancellable progress dialog is
 * shown. The constructor shows the dialog and onPreExecute updates its text on the UI thread.
 * doInBackground sets the wallpaper, and onPostExecute hides the dialog, picks a message and
 * finishes the crop activity.
 */
package com.dalvodex.wallpapers.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

/**
 * Sets wallpaper in background.
 */
class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {

    final CropImage cropImage;
    ProgressDialog progressDialog;

    public SetWallpaperTask(CropImage cropImage) {
        this.cropImage = cropImage;
        // The final false makes the dialog non-cancellable, so the back key cannot dismiss it
        // while the wallpaper is being set.
        progressDialog = ProgressDialog.show(cropImage, "Setting wallpaper", "Setting wallpaper, please wait!", true,
                false);
    }

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes
     * background-thread writes visible to onPostExecute.
     */
    boolean permissionDenied = false;

    protected Boolean setWallpaperInBackground(Bitmap... bitmaps) {
        try {
            // Only the first bitmap is used; an empty array would throw
            // ArrayIndexOutOfBoundsException, which neither catch handles.
            cropImage.setWallpaper(bitmaps[0]);
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            permissionDenied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null on failure; permissionDenied tells a permission denial apart.
        return null;
    }

    protected void showResultAndFinish(final Boolean result) {
        if (progressDialog != null && progressDialog.getWindow() != null) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        // The wallpaper size is suggested only when the wallpaper was set.
        if (result != null) {
            // The suggested size is the crop's output width and height, the dimensions that were
            // computed for the wallpaper.
            CropImage.suggestWallpaperSize(cropImage.outputWidth, cropImage.outputHeight, cropImage);
        } else if (!permissionDenied) {
            Toast.makeText(cropImage, "Wallpaper could not be set.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(cropImage,
                    "Your phone requires special permissions for "
                            + "setting wallpapers. Please save image and use "
                            + "Galery instead.", Toast.LENGTH_LONG).show();
        }

        // The activity finishes in every case. The following toast uses the base context.
        cropImage.finish();

        if (result != null) {
            Toast.makeText(cropImage.getBaseContext(), "Wallpaper is set.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        return setWallpaperInBackground(bitmaps);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResultAndFinish(result);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            System.gc();
            progressDialog.setMessage("Setting wallpaper");
            progressDialog.show();
        }
    }

}
