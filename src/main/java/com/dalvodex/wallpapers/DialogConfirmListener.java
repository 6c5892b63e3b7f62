package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    DialogConfirmListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Any button wired to this listener starts ClearCacheTask.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ClearCacheTask(activity).execute();
    }

}
