/*
 * Click handler that checks the servers again by starting a new ServerProbeTask over
 * Wallpapers.baseUrls.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final Wallpapers activity;

    RetryClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        new ServerProbeTask(activity)
                .execute(Wallpapers.baseUrls);
    }
}
