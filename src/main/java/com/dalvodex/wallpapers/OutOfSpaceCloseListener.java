/*
 * Dialog button handler that cancels its dialog on any button. Cancel, unlike dismiss, also fires
 * the dialog's cancel listener.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class OutOfSpaceCloseListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    OutOfSpaceCloseListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
