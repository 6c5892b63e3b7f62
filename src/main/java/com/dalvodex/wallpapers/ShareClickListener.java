/*
 * Click handler that counts one share in AnalyticsCounter, then starts a SendPictureTask with a
 * single null argument.
 */
package com.dalvodex.wallpapers;

import android.view.View;

import com.dalvodex.analytics.AnalyticsCounter;

class ShareClickListener implements View.OnClickListener {

    final Wallpapers activity;

    ShareClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        AnalyticsCounter.addShared(1);
        new SendPictureTask(activity).execute((Void) null);
    }

}
