/*
 * Downloads each favorite wallpaper URL not yet on disk into Wallpapers.favoritesDir, behind a
 * cancelable progress dialog sized to the favorites list. Files fetched are recorded so that,
 * whether the task ends normally or by cancel, finishDownload can toast the folder path, pass the
 * files to MultiFileScanner, refresh the "downloadFavs" summary and optionally schedule a
 * wallpaper change. downloaded and downloadedFiles are written on the background thread and read
 * afterwards on the main thread.
 */
package com.dalvodex.wallpapers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalvodex.media.MultiFileScanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class FavoritesDownloadTask extends AsyncTask<Void, Integer, Void> 
{
    boolean downloaded;
    List downloadedFiles;
    final AboutTimePreference preference;
    ProgressDialog progressDialog;
    boolean scheduleAfter;

    public FavoritesDownloadTask(AboutTimePreference aboutTimePreference, boolean scheduleAfter) 
    {
        this.downloaded = false;
        this.downloadedFiles = new ArrayList();
        this.preference = aboutTimePreference;
        this.progressDialog = new ProgressDialog(aboutTimePreference);
        this.scheduleAfter = scheduleAfter;
    }

    protected Void downloadFavorites(Void... nothing) 
    {
        int i = 0;
        while (true)
        {
            if (i >= Wallpapers.favorites.size()) { return null;  }
            
            // The list is read by index on every pass, so the size check at the top of the loop
            // decides when it ends.
            String favoriteUrl = (String) Wallpapers.favorites.get(i);
            
            // drop the path segment that follows "android/"
            int favoriteImageIndex = favoriteUrl.indexOf("android/") + 8;
            // Example: ".../android/thumbs/a.jpg" gives an index just past "android/", the next
            // '/' closes "thumbs", and the result is ".../android/a.jpg".
            favoriteUrl = favoriteUrl.substring(0, favoriteImageIndex) + favoriteUrl.substring(favoriteUrl.indexOf('/', favoriteImageIndex + 1) + 1, favoriteUrl.length());
            
            // Files already present are skipped, so running the task again fetches only what is
            // missing.
            File favoritesFile = SaveImageTask.savedFile(Wallpapers.favoritesDir, favoriteUrl);
            if (!favoritesFile.exists()) 
            {
                try 
                {
                    InputStream is = new URL(favoriteUrl).openStream();
                    if (is != null) 
                    {
                        this.downloaded = true;
                        WallpaperUtils.copyToFile(is, favoritesFile);
                        this.downloadedFiles.add(favoritesFile);
                    }
                } 
                 catch (IOException e) 
                {
                    // A failed download is printed and the loop moves on to the next favorite.
                    e.printStackTrace();
                }

                // Cancellation is checked only after a download attempt; favorites already on disk
                // never stop the loop.
                if (isCancelled()) {
                    return null;
                }
            }
            // Progress is the index just handled, measured against the max of favorites.size() set
            // in onPreExecute.
            publishProgress(i);
            i++;
        }
    }

    protected void finishDownload(Void result) {
        if (this.progressDialog != null && this.progressDialog.getWindow() != null) {
            this.progressDialog.hide();
            this.progressDialog.dismiss();
        }
        // The toast and media scan happen only if at least one stream was opened.
        if (this.downloaded) {
            Toast.makeText(this.preference, Wallpapers.favoritesDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            new MultiFileScanner(this.preference, this.downloadedFiles);
        }
        this.preference.updateDownloadSummary(this.preference.findPreference("downloadFavs"));
        if (this.scheduleAfter) {
            WallpaperUtils.scheduleWallpaperChange(this.preference);
        }
    }

    protected void updateProgress(Integer... currentProgress)
    {
        int progress = currentProgress[0] != null ? currentProgress[0].intValue() : 0;
        this.progressDialog.setProgress(progress);
    }

    @Override
    protected Void doInBackground(Void... params) { return downloadFavorites(params); }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so the same finishing work runs here.
        finishDownload(null);
    }

    @Override
    protected void onPostExecute(Void result) { finishDownload(result); }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage("Downloading favorites. This may take some time");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(Wallpapers.favorites.size());
        this.progressDialog.setProgress(0);
        // Back press cancels the dialog, and DownloadCancelListener then cancels this task.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... params) { updateProgress(params); }
}
