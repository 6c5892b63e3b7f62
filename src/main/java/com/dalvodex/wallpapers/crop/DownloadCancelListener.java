/*
 * Cancelling the download progress dialog cancels the max-size task; passing true lets its running
 * thread be interrupted.
 */
package com.dalvodex.wallpapers.crop;

import android.content.DialogInterface;

/**
 * Task's cancel listener.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final DownloadMaxSizeTask task;

    DownloadCancelListener(DownloadMaxSizeTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
