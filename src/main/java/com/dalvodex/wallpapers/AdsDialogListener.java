/*
 * Dialog button handler that calls Ads.openPromote with the held activity, whichever button index
 * is reported.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;

import com.ads.Ads;

class AdsDialogListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    AdsDialogListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Ads.openPromote(activity);
    }

}
