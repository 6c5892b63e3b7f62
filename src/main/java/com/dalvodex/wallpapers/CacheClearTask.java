package com.dalvodex.wallpapers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.Preference;

/**
 * Shows a non-cancelable progress dialog while clearing, then hands the clearCache preference to
 * startClearCache.
 */
class CacheClearTask extends AsyncTask<Void, Integer, Void>  {
    final ProgressDialog progressDialog;
    boolean openFolderPickerAfter;
    final AboutTimePreference preference;

    public CacheClearTask(AboutTimePreference aboutTimePreference, boolean openFolderPickerAfter) {
        super();
        this.preference = aboutTimePreference;
        this.progressDialog = new ProgressDialog(aboutTimePreference);
        this.openFolderPickerAfter = openFolderPickerAfter;
    }

    /**
     * total is read once up front and the loop advances by 10, so 25 entries give three clearCache
     * calls with progress 0, 10 and 20.
     */
    protected Void clearCacheFiles(Void... params) {
        int total = Wallpapers.cacheDir.list().length;
        int clearedCount = 0;
        while (clearedCount < total) {
            Wallpapers.clearCache();
            publishProgress(new Integer[]{Integer.valueOf(clearedCount), Integer.valueOf(total)});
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
        ProgressDialog progressDialog = this.progressDialog;
        // Index 1 is the total and index 0 the count. A null total falls back to a max of 100, a
        // null count to 0.
        Integer total = currentProgress[1];
        if (total == null) {
            progress = 100;
        } else {
            progress = total.intValue();
        }
        progressDialog.setMax(progress);
        ProgressDialog progressDialog2 = this.progressDialog;
        if (currentProgress[0] != null) {
            i = currentProgress[0].intValue();
        }
        progressDialog2.setProgress(i);
    }

    @Override // android.os.AsyncTask
    protected Void doInBackground(Void... params) { return clearCacheFiles(params); }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Void result) { finishClear(result); }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        this.progressDialog.setMessage("Clearing cache. This might take a few minutes.");
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, so the max and progress values are drawn as
        // a bar.
        this.progressDialog.setProgressStyle(1);
        this.progressDialog.setProgress(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override // android.os.AsyncTask
    protected void onProgressUpdate(Integer... params) { updateProgress(params); }
}
