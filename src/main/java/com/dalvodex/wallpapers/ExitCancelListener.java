/*
 * Dialog button handler that only cancels the dialog, whichever button index is reported.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    ExitCancelListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
