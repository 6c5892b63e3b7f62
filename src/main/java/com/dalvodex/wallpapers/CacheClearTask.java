/*
 * Clears the shared wallpaper cache on a background thread behind a modal horizontal progress
 * dialog, then hands control back to the preference screen. Each AsyncTask override only forwards
 * to a named helper, so the helpers hold the logic. After the dialog closes, the screen gets its
 * "clearCache" preference through startClearCache, the static network-error flag is reset, and the
 * folder picker may follow.
 */
package com.dalvodex.wallpapers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.Preference;

class CacheClearTask extends AsyncTask<Void, Integer, Void>  {
    final ProgressDialog progressDialog;
    boolean openFolderPickerAfter;
    final AboutTimePreference preference;

    public CacheClearTask(AboutTimePreference aboutTimePreference, boolean openFolderPickerAfter) {
        this.preference = aboutTimePreference;
        this.progressDialog = new ProgressDialog(aboutTimePreference);
        this.openFolderPickerAfter = openFolderPickerAfter;
    }

    protected Void clearCacheFiles(Void... params) {
        int total = Wallpapers.cacheDir.list().length;
        int clearedCount = 0;
        // total is the entry count of the cache folder taken once up front. Wallpapers.clearCache
        // is called once per step of 10, publishing (cleared, total) before each step; with 25
        // entries it runs at 0, 10 and 20, so three calls and progress 0, 10, 20 of 25.
        while (clearedCount < total) {
            Wallpapers.clearCache();
            publishProgress(clearedCount, total);
            clearedCount += 10;
        }
        return null;
    }

    /**
     * Closes the dialog first and resets networkError. The folder picker opens only when
     * openFolderPickerAfter is set.
     */
    protected void finishClear(Void result) {
        if (this.progressDialog != null && this.progressDialog.getWindow() != null) {
            this.progressDialog.hide();
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
        Preference cachePref = this.preference.findPreference("clearCache");
        this.preference.startClearCache(cachePref);
        Wallpapers.networkError = false;
        if (this.openFolderPickerAfter) {
            this.preference.openFolderPicker();
        }
    }

    protected void updateProgress(Integer... currentProgress) {
        int progress;
        int i = 0;
        // Index 1 carries the total and index 0 the count so far, matching
        // publishProgress(clearedCount, total); a missing total falls back to a max of 100 and a
        // missing count to 0.
        Integer total = currentProgress[1];
        if (total == null) {
            progress = 100;
        } else {
            progress = total.intValue();
        }
        this.progressDialog.setMax(progress);
        if (currentProgress[0] != null) {
            i = currentProgress[0].intValue();
        }
        this.progressDialog.setProgress(i);
    }

    @Override
    protected Void doInBackground(Void... params) { return clearCacheFiles(params); }

    @Override
    protected void onPostExecute(Void result) { finishClear(result); }

    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage("Clearing cache. This might take a few minutes.");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(0);
        // Not cancelable, so the user cannot dismiss the dialog while clearing runs.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... params) { updateProgress(params); }
}
