/*
 * Dialog button handler that finishes the held activity, whichever button index is reported.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class DialogExitListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    DialogExitListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
