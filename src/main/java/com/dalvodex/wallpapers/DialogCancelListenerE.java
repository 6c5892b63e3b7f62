package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class DialogCancelListenerE implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    DialogCancelListenerE(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
