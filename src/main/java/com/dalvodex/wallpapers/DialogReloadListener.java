package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class DialogReloadListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    DialogReloadListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Opens the market through the activity; nothing is reloaded here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openMarket();
    }

}
