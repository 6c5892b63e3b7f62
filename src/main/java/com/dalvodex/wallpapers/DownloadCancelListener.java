/*
 * Stops a favorites download when its progress dialog is cancelled, then closes the dialog.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final FavoritesDownloadTask task;

    DownloadCancelListener(FavoritesDownloadTask downloadTask) {
        this.task = downloadTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // false leaves the running thread uninterrupted; the download loop notices through
        // isCancelled after its current file.
        this.task.cancel(false);
        dialog.dismiss();
    }

}
