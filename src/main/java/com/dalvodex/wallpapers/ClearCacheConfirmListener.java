/*
 * Dialog button handler that runs ClearCacheTask for the Wallpapers activity, ignoring which
 * button fired.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    ClearCacheConfirmListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Any button wired to this listener starts ClearCacheTask.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A fresh instance on each click, since an AsyncTask runs only once.
        new ClearCacheTask(activity).execute();
    }

}
