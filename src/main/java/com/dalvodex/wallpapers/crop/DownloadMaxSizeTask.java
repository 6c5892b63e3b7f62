package com.dalvodex.wallpapers.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalvodex.wallpapers.R;
import com.dalvodex.wallpapers.WallpaperUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloading max size in background.
 */
class DownloadMaxSizeTask extends AsyncTask {

    final CropImage cropImage;
    /**
     * Downloaded file, set once the download has been written.
     */
    File downloadedFile;
    ProgressDialog progressDialog;

    /**
     * The cancelable dialog appears as soon as the task is built. Cancelling it cancels the task.
     */
    public DownloadMaxSizeTask(CropImage cropImage) {
        this.cropImage = cropImage;
        progressDialog = ProgressDialog.show(cropImage, "Downloading max size",
                "Please wait for the download to finish!", true, true);
        progressDialog.setOnCancelListener(new DownloadCancelListener(this));

    }

    protected Bitmap downloadBitmap(String... urls) {
        Bitmap bitmap = null;
        String url = urls[0];
        // The cache file is keyed by url.hashCode(), so a repeat request for the same URL decodes
        // the cached file without downloading.
        File destFile = new File(new File(cropImage.cacheDirPath), String.valueOf(url.hashCode()));
        try {
            bitmap = CropImage.decodeSampledBitmap(destFile);
            // A null decode leads to the download.
            if (bitmap == null) {
                URL uri = new URL(url);
                InputStream is = uri.openStream();
                if (is != null) {
                    WallpaperUtils.copyToFile(is, destFile);
                    // Set only after the file is fully written and before decoding. This lets
                    // showResult tell a failed decode from a failed download.
                    downloadedFile = destFile;
                    bitmap = CropImage.decodeSampledBitmap(destFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught too, so every failure yields null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * There are three outcomes. A bitmap is shown at rotation 0 keeping pan and zoom, and pending
     * is set. A written file that did not decode reloads the source, points sourceUri at the file
     * and shows the out-of-memory dialog. Otherwise the source is reloaded and a toast is shown.
     */
    protected void showResult(Bitmap result) {
        if (progressDialog != null && progressDialog.getWindow() != null) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        if (result != null) {
            cropImage.sourceBitmap = result;
            cropImage.cropView.displayedBitmap.setRotation(0);
            cropImage.cropView.setImageBitmapReset(cropImage.sourceBitmap, false);
            cropImage.updateCropView();
            cropImage.pending = true;
        } else if (downloadedFile != null) {
            cropImage.loadSourceBitmap();
            if (cropImage.sourceBitmap != null) {
                cropImage.cropView.setImageBitmap(cropImage.sourceBitmap);
            }
            cropImage.sourceUri = Uri.fromFile(downloadedFile);
            cropImage.showOutOfMemoryDialog();
        } else {
            cropImage.loadSourceBitmap();
            if (cropImage.sourceBitmap != null) {
                cropImage.cropView.setImageBitmap(cropImage.sourceBitmap);
            }
            Toast.makeText(cropImage, "Error at max size image load", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // The cast holds because execute is given a String array.
        return downloadBitmap((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Bitmap) o);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            // Rotation is reset, matching the rotation 0 applied in showResult. It comes first,
            // while the view still shows the source.
            CropImage.rotation = 0;
            cropImage.rotateBy(0);
            // The stub is shown and the view lets go of the source before it is recycled, so the
            // view never draws a recycled bitmap.
            cropImage.cropView.setImageResource(R.drawable.stub);
            cropImage.cropView.displayedBitmap.setBitmap(null);
            cropImage.cropView.invalidate();
            if (cropImage.sourceBitmap != null) {
                cropImage.sourceBitmap.recycle();
            }
            cropImage.sourceBitmap = null;
            // Frees memory ahead of the large decode.
            System.gc();
            progressDialog.setMessage("Downloading max size");
            progressDialog.show();
        }
    }
}
